/*
 * Kinds of movement recorded against a credit, from payments to refunds, transfers, reversals and
 * cancellation, each with a display description.
 */
package br.com.ralronex.tributos.enums.pagamentocredito;

import lombok.Getter;

@Getter
public enum TipoMovimentacaoCredito {

    PAGAMENTO("Pagamento"),
    TRANSFERENCIA_REMANESCENTE("Transferência remanescente"),
    RESTITUICAO("Restituição"),
    ESTORNO_PAGAMENTO("Estorno de pagamento"),
    PAGAMENTO_NEGOCIADO("Pagamento Negociado"),
    CANCELAMENTO("Cancelamento"),
    ESTORNO_RESTITUICAO("Estorno de restituição");

    private final String descricao;

    TipoMovimentacaoCredito(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Plain and negotiated payments both count; the reversal ESTORNO_PAGAMENTO and every other
     * constant return false.
     */
    public boolean isPagamento() {
        return this.equals(PAGAMENTO) || this.equals(PAGAMENTO_NEGOCIADO);
    }

}
