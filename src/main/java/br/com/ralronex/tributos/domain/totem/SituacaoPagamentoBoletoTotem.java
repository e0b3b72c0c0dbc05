/*
 * The two outcomes a totem payment record can have, each with a display description.
 */
package br.com.ralronex.tributos.domain.totem;

public enum SituacaoPagamentoBoletoTotem {

    CONFIRMADO("Pagamento Confirmado"),
    ERRO("Erro");

    private final String descricao;

    SituacaoPagamentoBoletoTotem(String descricao) {
        this.descricao = descricao;
    }

}
