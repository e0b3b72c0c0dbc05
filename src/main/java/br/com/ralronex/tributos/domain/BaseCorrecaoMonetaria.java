/*
 * Enumerates which amounts form the base for monetary correction, each mapped to a one-letter code
 * that is both its stored value and its JSON form.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Valores: A=Principal; B=Principal + Juros; C=Principal + Juros + Multa; D=Principal + Multa
 */
public enum BaseCorrecaoMonetaria implements EnumConverter<BaseCorrecaoMonetaria, String> {

    PRINCIPAL("A", "Principal"),
    PRINCIPAL_JUROS("B", "Principal + Juros"),
    PRINCIPAL_JUROS_MULTA("C", "Principal + Juros + Multa"),
    PRINCIPAL_MULTA("D", "Principal + Multa");

    private final String codigo;
    private final String descricao;

    BaseCorrecaoMonetaria(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson calls this to read a code; the lookup goes through ENUM_VALUES, which is built once
     * when the class initializes, after every constant exists.
     */
    @JsonCreator
    public static BaseCorrecaoMonetaria fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    public static final EnumValues<BaseCorrecaoMonetaria, String> ENUM_VALUES =
      EnumUtils.getEnumValuesMap(BaseCorrecaoMonetaria.class);

    @Override
    public String getValue() {
        return this.codigo;
    }

    /**
     * Serializes as the code, the same value getValue returns.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
