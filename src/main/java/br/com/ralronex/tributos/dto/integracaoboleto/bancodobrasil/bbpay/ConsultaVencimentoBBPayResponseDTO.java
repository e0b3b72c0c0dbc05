/*
 * Holds due-date terms from a response as a Lombok bean: the date stays a raw string, while the
 * percentage and fixed-value fields keep exact BigDecimal precision.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaVencimentoBBPayResponseDTO {

    private String data;
    private BigDecimal multaPercentual;
    private BigDecimal multaValorFixo;
    private BigDecimal jurosPercentual;

}
