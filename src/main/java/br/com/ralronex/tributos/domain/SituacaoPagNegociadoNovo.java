/*
 * Two negotiated-payment states, each storing its own name as descricao.
 */
package br.com.ralronex.tributos.domain;

public enum SituacaoPagNegociadoNovo {

    ABATIDO("ABATIDO"),
    ABERTO("ABERTO"),
    ;

    private final String descricao;

    SituacaoPagNegociadoNovo(String descricao) {
        this.descricao = descricao;
    }
}
