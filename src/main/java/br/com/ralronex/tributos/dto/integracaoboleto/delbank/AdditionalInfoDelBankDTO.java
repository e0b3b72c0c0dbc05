package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One additional name/value information of a Delbank charge.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalInfoDelBankDTO {

    private String name;

    private String value;

}
