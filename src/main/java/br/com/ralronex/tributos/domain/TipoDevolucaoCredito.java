/*
 * Two kinds of credit refund, a normal one and one made through an empenho, with codes "N" and
 * "E". The code is the JSON form, and it is resolved back to a constant through an EnumValues
 * table built once when the enum loads.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoDevolucaoCredito implements EnumConverter<TipoDevolucaoCredito, String> {
    NORMAL("N", "Normal"),
    POR_EMPENHO("E", "POR EMPENHO"),
    ;

    private final String codigo;
    private final String descricao;
    public static final EnumValues<TipoDevolucaoCredito, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDevolucaoCredito.class);

    TipoDevolucaoCredito(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson and callers pass the stored code here, so "E" resolves to POR_EMPENHO. Handling of
     * other input is left to ENUM_VALUES.getEnum.
     */
    @JsonCreator
    public static TipoDevolucaoCredito fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * Serializes to the one-letter code, not to the constant name, so a JSON value of "NORMAL" is
     * not this constant's code.
     */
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
