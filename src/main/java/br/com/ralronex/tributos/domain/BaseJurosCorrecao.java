/*
 * Enumerates which amounts form the base for interest, each with a one-letter code used as its
 * stored value and as its JSON form.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Valores: A=Principal; B=Principal + Correção; C=Principal + Correção + Multa; D=Principal + Multa
 */
public enum BaseJurosCorrecao implements EnumConverter<BaseJurosCorrecao, String> {

    PRINCIPAL("A", "Principal"),
    PRINCIPAL_CORRECAO("B", "Principal + Correcão"),
    PRINCIPAL_CORRECAO_MULTA("C", "Principal + Correção + Multa"),
    PRINCIPAL_MULTA("D", "Principal + Multa");

    private final String codigo;
    private final String descricao;

    BaseJurosCorrecao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson uses this to turn a code into a constant through the ENUM_VALUES lookup, which is
     * filled once at class initialization after all four constants exist.
     */
    @JsonCreator
    public static BaseJurosCorrecao fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    public static final EnumValues<BaseJurosCorrecao, String> ENUM_VALUES =
      EnumUtils.getEnumValuesMap(BaseJurosCorrecao.class);

    @Override
    public String getValue() {
        return this.codigo;
    }

    /**
     * Emits the code in JSON, matching getValue, so reading and writing round-trip through
     * fromValue.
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
