/*
 * Represents the side of a city block as a one-letter code, E, D or A, each with a display
 * description. Jackson writes a constant as its code through getValue and reads it back through
 * fromValue, which looks the code up in ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum LadoQuadra implements EnumConverter<LadoQuadra, String> {

    ESQUERDA("E", "Esquerda"),

    DIREITA("D", "Direita"),

    AMBOS("A", "Ambos");

    public static final EnumValues<LadoQuadra, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(LadoQuadra.class);

    private final String lado;

    @Getter
    private final String descricao;

    @JsonCreator
    public static LadoQuadra fromValue(String lado) {
        return ENUM_VALUES.getEnum(lado);
    }

    @Override
    @JsonValue
    public String getValue() {
        return lado;
    }
}
