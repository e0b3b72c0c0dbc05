/*
 * Two kinds of calculation, each carrying a display description.
 */
package br.com.ralronex.tributos.calculo.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TipoCalculo {
    SIMPLES("Simples"),
    COMPLETO("Completo");

    private String descricao;
}
