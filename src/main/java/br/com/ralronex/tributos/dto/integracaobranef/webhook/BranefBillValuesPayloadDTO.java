/*
 * Holds a bill's amounts as BigDecimal for exact decimal values, while referenceId and
 * dataVencimento stay strings.
 */
package br.com.ralronex.tributos.dto.integracaobranef.webhook;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BranefBillValuesPayloadDTO {
    private String referenceId;
    private BigDecimal valorOriginal;
    private BigDecimal valorPago;
    private String dataVencimento;
}
