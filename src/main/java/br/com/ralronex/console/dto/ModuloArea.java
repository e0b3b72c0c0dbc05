/*
 * Fixed list of module areas, each carrying a display label.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Business area a console module belongs to.
 */
@Getter
@AllArgsConstructor
public enum ModuloArea {

    ARRECADACAO("Arrecadação"),
    RECURSOS_HUMANOS("Recursos Humanos"),
    CONTABIL("Contábil"),
    ADMINISTRATIVO("Administrativo"),
    SOCIAL("Social"),
    COMUM("Comum");

    /**
     * Label with accents, read through the Lombok getter.
     */
    private final String descricao;
}
