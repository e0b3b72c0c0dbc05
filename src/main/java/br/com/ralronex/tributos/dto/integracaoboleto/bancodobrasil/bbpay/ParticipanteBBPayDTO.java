/*
 * Holds a BB Pay participant's name, document number, account and agency as input for
 * ParticipanteBBPayRequestDTO.from, which ignores idConvenio and tipoDocumento. When JSON is
 * written, idParticipante is left out if null.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
public class ParticipanteBBPayDTO {

    private Long idConvenio;
    private String nomeParticipante;
    private Long tipoDocumento;
    private Long numeroConta;
    private Long numeroAgencia;
    private String numeroDocumento;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long idParticipante;
}
