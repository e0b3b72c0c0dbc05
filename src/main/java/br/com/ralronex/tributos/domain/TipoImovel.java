/*
 * Distinguishes two property kinds: Predial with code "P" and Territorial with code "T". Each
 * converts to and from that code for Jackson and offers a boolean test for itself.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoImovel implements EnumConverter<TipoImovel, String> {

    PREDIAL("P", "Predial"),
    TERRITORIAL("T", "Territorial");

    public static final EnumValues<TipoImovel, String> ENUM_VALUES;

    static {
        ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoImovel.class);
    }

    private final String codigo;
    private final String descricao;

    TipoImovel(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }


    @JsonCreator
    public static TipoImovel fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public String getValue() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Compares codes with String equals rather than testing constant identity. Because the two
     * codes differ, exactly one of isPredial and isTerritorial is true for any constant. The
     * result is a boxed Boolean that is never null.
     */
    public Boolean isPredial() {
        return this.codigo.equals(PREDIAL.codigo);
    }

    public Boolean isTerritorial() {
        return this.codigo.equals(TERRITORIAL.codigo);
    }

}
