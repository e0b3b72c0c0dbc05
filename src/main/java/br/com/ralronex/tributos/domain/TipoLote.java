/*
 * Classifies a lot as urban or rural by a one-letter code. Jackson serialises a constant as that
 * code and deserialises through fromValue.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoLote implements EnumConverter<TipoLote, String> {
    URBANO("U", "Urbano"),
    RURAL("R", "Rural");

    /**
     * Shared lookup table built from TipoLote.class at class initialisation. fromValue delegates
     * to it.
     */
    public static final EnumValues<TipoLote, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoLote.class);
    private final String codigo;
    private final String descricao;

    TipoLote(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoLote fromValue(String codigo) {
        // For example, "R" yields RURAL. Unknown codes and null are handled by getEnum, not here.
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
