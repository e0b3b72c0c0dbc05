/*
 * Protest systems a process can use, with NENHUM for none, each carrying a display label exposed
 * through Lombok's getter.
 */
package br.com.ralronex.tributos.enums.cenprot;

import lombok.Getter;

@Getter
public enum TipoSistemaProtesto {
    CRA("CRA"),
    CRA21_EMPRESAS("CRA21 Empresas"),
    CENPROTMS("CENPROTMS"),
    NENHUM("Nenhum");

    private final String descricao;

    TipoSistemaProtesto(String descricao) {
        this.descricao = descricao;
    }
}
