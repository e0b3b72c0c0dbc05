/*
 * Origin of a record, each origin paired with a display label, with no lookup or conversion.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum Origem {
    MANUAL("Manual"),
    CALCULO("Cálculo"),
    ITBI("ITBI"),
    CONVERSAO("Conversão"),
    AUTOMATICO("Automático");

    @Getter
    private final String descricao;
}
