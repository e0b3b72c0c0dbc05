/*
 * Carries one due date with its interest and fine percentages and an optional discount list, built
 * through the Lombok builder or either constructor.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VencimentoBBPayDTO {
    private String data;
    private BigDecimal jurosPercentual;
    private BigDecimal multaPercentual;

    /**
     * When descontos is null, Jackson leaves the key out of the output instead of writing null; an
     * empty list is still written, and the other fields are written even when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<DescontoBBPayDTO> descontos;
}
