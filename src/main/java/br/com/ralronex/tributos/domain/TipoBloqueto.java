/*
 * Billing slip kinds (single quota, instalment, remainder, grouped), each coded by one letter. A
 * constant is written to JSON as that letter and read back through fromValue over the static
 * ENUM_VALUES map.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoBloqueto implements EnumConverter<TipoBloqueto, String> {

    COTA_UNICA("U", "Cota-Única"),
    PARCELADO("P", "Parcelado"),
    RESTANTE("R", "Restante"),
    AGRUPADO("A", "Agrupado");

    public static final EnumValues<TipoBloqueto, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoBloqueto.class);
    private final String codigo;
    private final String descricao;


    TipoBloqueto(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoBloqueto fromValue(String codigo) {
        // Example: fromValue("P") returns PARCELADO; the lookup relies on codes staying unique.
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
