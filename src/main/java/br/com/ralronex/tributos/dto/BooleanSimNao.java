/*
 * Converts between the constants and their one-letter codes: Jackson writes a flag through
 * getValue and reads it back through fromValue, which resolves the code in the shared ENUM_VALUES
 * map.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A yes/no flag held as 'S'/'N' in the database and in JSON.
 */
public enum BooleanSimNao implements EnumConverter<BooleanSimNao, String> {

    SIM("S", "Sim"),
    NAO("N", "Não");

    private final String codigo;
    private final String descricao;

    /**
     * Lookup table from code to constant, built once from all the constants; fromValue reads every
     * code through it.
     */
    public static final EnumValues<BooleanSimNao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(BooleanSimNao.class);

    BooleanSimNao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static BooleanSimNao fromValue(String codigo) {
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
