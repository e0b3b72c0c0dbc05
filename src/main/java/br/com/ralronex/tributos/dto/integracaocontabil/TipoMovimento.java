/*
 * Enumerates payment movement types, each pairing a numeric code with a display text, and groups
 * the reversal types in a static list that isEstorno consults.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.util.List;

public enum TipoMovimento {

    /**
     * Pagamento
     */
    PAGAMENTO(1L, "Pagamento"),

    /**
     * Estorno Pagamento
     */
    ESTORNO_PAGAMENTO(2L, "Estorno de Pagamento"),

    /**
     * Reabilitacao de estorno de Pagamento
     */
    REABILITACAO_PAGAMENTO(1L, "Reabilitação de estorno pagamento"),

    /**
     * Estorno de credito
     */
    ESTORNO_CREDITO(2L, "Estorno de crédito"),

    /**
     * Restituição
     */
    RESTITUICAO(1L, "Restituição"),

    ;

    /**
     * Codes repeat across constants (PAGAMENTO, REABILITACAO_PAGAMENTO and RESTITUICAO all hold
     * 1), so a code alone does not identify a constant.
     */
    private final Long valor;
    private final String descricao;

    private static final List<TipoMovimento> tiposMovimentoEstorno = List.of(
            ESTORNO_PAGAMENTO,
            ESTORNO_CREDITO
    );

    TipoMovimento(Long valor, String descricao) {
        this.valor = valor;
        this.descricao = descricao;
    }

    public Long getValue() {
        return this.valor;
    }

    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Decided by list membership, not by the code.
     */
    public Boolean isEstorno() {
        return tiposMovimentoEstorno.contains(this);
    }

}
