/*
 * Comparison operators, each pairing SQL-style operator text with a display label.
 */
package br.com.ralronex.tributos.calculo.domain;

import lombok.Getter;

@Getter
public enum Operador {
    /**
     * simbolo is the operator text, such as ">=" for MAIOR_OU_IGUAL; descricao is the label shown
     * to users.
     */
    IGUAL("=", "Igual"),
    CONTEM("LIKE", "Contém"),
    MAIOR(">", "Maior"),
    MENOR("<", "Menor"),
    MAIOR_OU_IGUAL(">=", "Maior ou Igual"),
    MENOR_OU_IGUAL("<=", "Menor ou Igual"),
    IN("IN", "Está em"),
    NOT_IN("NOT IN", "Não está em"),
    IS_NOT_NULL("IS NOT NULL", "Não contém em"),
    IS_NULL("IS NULL", "Contém em");

    private final String simbolo;
    private final String descricao;

    Operador(String simbolo, String descricao) {
        this.simbolo = simbolo;
        this.descricao = descricao;
    }
}
