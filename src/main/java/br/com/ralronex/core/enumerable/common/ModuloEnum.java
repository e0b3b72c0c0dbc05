/*
 * Enumerates the modules by their two-character code. Jackson writes and reads that code, and
 * fromValue finds a constant through the shared EnumValues table, returning null for a null or
 * unknown code.
 */
package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The system modules that own rows of the parameter tables (column MODULO, two characters).
 */
public enum ModuloEnum implements EnumConverter<ModuloEnum, String> {

    MODULO_TRIBUTARIO("05", "Tributário"),
    MODULO_MAIS_ISS("26", "Mais ISS");

    /**
     * This is initialized after the constants exist, as the language requires, which EnumValues
     * needs because it reads getEnumConstants.
     */
    public static final EnumValues<ModuloEnum, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ModuloEnum.class);

    private final String modulo;

    private final String descricao;

    ModuloEnum(String modulo, String descricao) {
        this.modulo = modulo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static ModuloEnum fromValue(String modulo) {
        // The match is an exact string lookup, so "5" or " 05" finds no constant.
        return ENUM_VALUES.getEnum(modulo);
    }

    @JsonValue
    @Override
    public String getValue() {
        return modulo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
