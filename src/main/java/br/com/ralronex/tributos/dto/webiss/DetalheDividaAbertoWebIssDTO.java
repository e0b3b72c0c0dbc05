/*
 * Holds the charge breakdown of an open debt read from JSON: interest, compensatory interest,
 * monetary adjustment, residual and fine; unknown keys are ignored.
 */
package br.com.ralronex.tributos.dto.webiss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetalheDividaAbertoWebIssDTO {

    /**
     * Each amount starts at zero, so a key absent from the JSON reads as zero, but an explicit
     * null replaces it with null.
     */
    @JsonProperty("ValorJuros")
    private BigDecimal valorJuros = BigDecimal.ZERO;

    @JsonProperty("ValorJurosCompensatorio")
    private BigDecimal valorJurosCompensatorio = BigDecimal.ZERO;

    @JsonProperty("ValorAtualizacaoMonetaria")
    private BigDecimal valorAtualizacaoMonetaria = BigDecimal.ZERO;

    @JsonProperty("ValorResidual")
    private BigDecimal valorResidual = BigDecimal.ZERO;

    @JsonProperty("ValorMulta")
    private BigDecimal valorMulta = BigDecimal.ZERO;

}
