/*
 * Two kinds of credit refund, by value or by revenue item, each with a display description.
 */
package br.com.ralronex.tributos.enums.pagamentocredito;

import lombok.Getter;

@Getter
public enum TipoDevolucaoCredito {

    VALOR("Valor"),
    RECEITA("Receita");

    private final String descricao;

    TipoDevolucaoCredito(String descricao) {
        this.descricao = descricao;
    }

}
