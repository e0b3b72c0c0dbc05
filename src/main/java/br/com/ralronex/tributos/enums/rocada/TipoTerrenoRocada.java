/*
 * Maps terrain type to a one-letter code for JSON. Jackson writes getValue's code ("V" or "C")
 * instead of the constant name, and reads input back through fromValue, which resolves the code
 * with the static VALUES lookup.
 */
package br.com.ralronex.tributos.enums.rocada;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoTerrenoRocada implements EnumConverter<TipoTerrenoRocada, String> {

    VAZIO("V", "Vazio"),
    CONSTRUIDO("C", "Construído");

    private final String codigo;
    private final String descricao;

    /**
     * Built once during class initialisation, after both constants exist, and shared by every
     * fromValue call.
     */
    private static final EnumValues<TipoTerrenoRocada, String> VALUES = EnumUtils.getEnumValuesMap(TipoTerrenoRocada.class);

    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    /**
     * Jackson's creator for incoming JSON: an incoming "C" resolves to CONSTRUIDO, the same code
     * getValue writes.
     */
    @JsonCreator
    public static TipoTerrenoRocada fromValue(String value) {
        return VALUES.getEnum(value);
    }
}
