/*
 * Maps each comunicado situation to a one-letter code that is its JSON form. Jackson writes the
 * code through getValue and reads it back through fromValue, which looks it up in ENUM_VALUES.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Situation of a comunicado (notice batch); a cancelled comunicado can no longer be changed or printed.
 */
public enum SituacaoComunicado implements EnumConverter<SituacaoComunicado, String> {

    ATIVO("A", "Ativo"),
    CANCELADO("C", "Cancelado");

    private final String codigo;
    private final String descricao;

    /**
     * Declared after the constants, which Java initialises first in an enum, so EnumUtils sees
     * both ATIVO and CANCELADO when it builds the lookup.
     */
    public static final EnumValues<SituacaoComunicado, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoComunicado.class);

    SituacaoComunicado(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * The inverse of getValue: "C" gives CANCELADO.
     */
    @JsonCreator
    public static SituacaoComunicado fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
