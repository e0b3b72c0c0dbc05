/*
 * Defines two ways of applying a change, by percentage or by value, each with a description.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoAlteracaoEnum {
    PERCENTUAL("Percentual"),
    VALOR("Valor");

    private final String descricao;
}
