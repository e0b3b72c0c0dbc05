/*
 * Two recalculation modes, each holding only a display label read through the Lombok getter.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;

@Getter
public enum TipoRecalculoContencioso{
    SIMULACAO("Simulação"),
    GERACAO_DEBITO("Geração de Débito");
    private String descricao;

    TipoRecalculoContencioso(String descricao) {
        this.descricao = descricao;
    }

}
