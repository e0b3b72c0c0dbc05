/*
 * Defines a single approval type, CANCELAMENTO, whose display description is set through an
 * explicit constructor.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;

@Getter
public enum TipoAprovacaoEnum {
    CANCELAMENTO("Cancelamento");

    private final String descricao;

    TipoAprovacaoEnum(String descricao) {
        this.descricao = descricao;
    }
}
