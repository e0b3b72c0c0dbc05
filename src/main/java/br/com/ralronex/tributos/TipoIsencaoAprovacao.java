/*
 * Lists the two approval outcomes, each with a one-letter code and a description. The code is the
 * JSON form, and Jackson reads it back through fromValue, which looks it up in ENUM_VALUES.
 */
package br.com.ralronex.tributos;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoIsencaoAprovacao implements EnumConverter<TipoIsencaoAprovacao, String> {

    DEFERIDO("D", "Deferido"),
    INDEFERIDO("I", "Indeferido");

    private final String codigo;
    private final String descricao;

    /**
     * Enum constants are created before static fields are initialised, so the map is built from
     * both constants.
     */
    public static final EnumValues<TipoIsencaoAprovacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoIsencaoAprovacao.class);

    TipoIsencaoAprovacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoIsencaoAprovacao fromValue(String codigo) {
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
