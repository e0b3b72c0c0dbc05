/*
 * Describes the paying account in a payment proof, with nested participant and holder details; the
 * builder and both constructors support creation in code or by Jackson.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayerProofDelBankDTO {
    private String number;
    private String branch;
    private String type;
    private ParticipantProofDelBankDTO participant;
    private HolderProofDelBankDTO holder;
}
