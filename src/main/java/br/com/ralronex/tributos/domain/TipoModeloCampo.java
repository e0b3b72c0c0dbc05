/*
 * Defines the data types a model field can take, each with a one-letter code and a label. Jackson
 * converts to and from the code, and fromValue resolves a code through a table built once from the
 * enum.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoModeloCampo implements EnumConverter<TipoModeloCampo, String> {
    NUMERICO("N", "Numérico"),
    DATA("D", "Data"),
    TEXTO("T", "Texto"),
    /**
     * The codes are not always the name's initial: MULTIPLA_ESCOLHA is "P" and DECIMAL is "C",
     * while "D" belongs to DATA. Look constants up by code, never by name.
     */
    MULTIPLA_ESCOLHA("P", "Múltipla Escolha"),
    DECIMAL("C", "Decimal");

    public static final EnumValues<TipoModeloCampo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoModeloCampo.class);
    private final String codigo;
    private final String descricao;

    TipoModeloCampo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoModeloCampo fromValue(String codigo) {
        // For example, "C" resolves to DECIMAL, not to a constant whose name starts with C.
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
