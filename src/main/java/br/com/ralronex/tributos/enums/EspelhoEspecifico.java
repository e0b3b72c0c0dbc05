/*
 * Offers two report layouts, complete or summarized, each with a display label.
 */
package br.com.ralronex.tributos.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum EspelhoEspecifico {
    COMPLETO("Completo"),
    RESUMIDO("Resumido");

    private final String descricao;
}
