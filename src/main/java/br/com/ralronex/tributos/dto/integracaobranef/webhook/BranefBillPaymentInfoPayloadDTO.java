/*
 * Holds payment details as three strings; dataPagamento is kept as unparsed text.
 */
package br.com.ralronex.tributos.dto.integracaobranef.webhook;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BranefBillPaymentInfoPayloadDTO {
    private String dataPagamento;
    private String canalPagamento;
    private String nsu;
}
