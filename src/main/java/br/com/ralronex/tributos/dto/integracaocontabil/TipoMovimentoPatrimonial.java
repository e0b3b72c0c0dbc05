package br.com.ralronex.tributos.dto.integracaocontabil;

/**
 * Each estorno carries the opposite valor of the movement it reverses, e.g. INSCRICAO 1 against
 * ESTORNO_INSCRICAO 2 and CANCELAMENTO 2 against ESTORNO_CANCELAMENTO 1. A new pair keeps that
 * opposition. There is no isEstorno here.
 */
public enum TipoMovimentoPatrimonial {

    /**
     * Inscrição.
     */
    INSCRICAO(1L, "Inscrição"),

    /**
     * Estorno de Inscrição.
     */
    ESTORNO_INSCRICAO(2L, "Estorno de Inscrição"),

    /**
     * Cancelamento.
     */
    CANCELAMENTO(2L, "Cancelamento"),

    /**
     * Estorno de cancelamento.
     */
    ESTORNO_CANCELAMENTO(1L, "Estorno de cancelamento"),

    /**
     * Dação em pagamento.
     */
    DACAO_PAGAMENTO(2L, "Dação em pagamento"),

    /**
     * Estorno de dação em pagamento.
     */
    ESTORNO_DACAO_PAGAMENTO(1L, "Estorno de dação em pagamento"),

    /**
     * Baixa por Inscrição em Dívida Ativa.
     */
    BAIXA_INSCRICAO_DIVIDA_ATIVA(2L, "Baixa por inscrição em dívida ativa"),

    /**
     * Juros, Multa, Correção e Juros de financiamento gerados ao parcelar uma dívida.
     */
    ACRESCIMOS_PARCELAMENTO(1L, "Juros, Multa, Correção e Juros de financiamento gerados ao parcelar uma dívida"),

    /**
     * Estorno de Juros, Multa, Correção e Juros de financiamento ao estornar um parcelamento.
     */
    ESTORNO_ACRESCIMOS_PARCELAMENTO(2L, "Estorno de Juros, Multa, Correção e Juros de financiamento ao estornar um parcelamento"),

    /**
     * Desconto concedido no parcelamento
     */
    DESCONTO_PARCELAMENTO(2L, "Desconto concedido no parcelamento"),

    /**
     * Estorno de desconto concedido no parcelamento
     */
    ESTORNO_DESCONTO_PARCELAMENTO(1L, "Estorno desconto ao estornar parcelamento"),

    /**
     * The lone semicolon ends the constant list, so every constant can keep its trailing comma.
     */
    ;

    private final Long valor;
    private final String descricao;

    TipoMovimentoPatrimonial(Long valor, String descricao) {
        this.valor = valor;
        this.descricao = descricao;
    }

    public Long getValue() {
        return this.valor;
    }

    public String getDescricao() {
        return this.descricao;
    }

}
