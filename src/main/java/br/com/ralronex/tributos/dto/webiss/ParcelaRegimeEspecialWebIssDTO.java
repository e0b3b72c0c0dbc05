/*
 * Maps an installment JSON object with the keys Numero, Quantidade, IndicaCotaUnica and Programa.
 * Unknown properties are skipped, and absent keys leave their wrapper-typed fields null.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParcelaRegimeEspecialWebIssDTO {
    @JsonProperty("Numero")
    private Integer numero;
    @JsonProperty("Quantidade")
    private Integer quantidade;
    @JsonProperty("IndicaCotaUnica")
    private Boolean indicaCotaUnica;
    @JsonProperty("Programa")
    private String programa;
}
