/*
 * Names the kinds of calculation script, conditional or normal, each with a display label.
 */
package br.com.ralronex.tributos.domain.calculo;

import lombok.Getter;

@Getter
public enum TipoCalculoScript {
    CONDICIONAL("Condicional"),
    NORMAL("Normal");

    private String label;

    TipoCalculoScript(String label) {
        this.label = label;
    }

}
