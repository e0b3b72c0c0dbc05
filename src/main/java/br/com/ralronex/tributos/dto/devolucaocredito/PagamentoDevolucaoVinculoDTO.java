/*
 * Links a payment to a credit return; entidade, exercicioPagamento and pagamento together build
 * the payment's PagamentoId.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import br.com.ralronex.tributos.domain.PagamentoId;

public record PagamentoDevolucaoVinculoDTO(
        Long entidade,
        Long exercicioPagamento,
        Long pagamento,
        Long devolucaoCredito
) {
    public PagamentoId pagamentoId() {
        return PagamentoId.of(entidade, exercicioPagamento, pagamento);
    }
}
