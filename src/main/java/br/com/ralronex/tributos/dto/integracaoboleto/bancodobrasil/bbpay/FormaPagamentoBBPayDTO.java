/*
 * Lombok data holder for a payment-type code and instalment count.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FormaPagamentoBBPayDTO {

    private String codigoTipoPagamento;
    /**
     * Boxed Long, so it stays null when unset.
     */
    private Long quantidadeParcelas;
}
