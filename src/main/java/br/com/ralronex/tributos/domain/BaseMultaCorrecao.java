/*
 * Enumerates which amounts form the base for the fine, each with a one-letter code that serves as
 * its stored value and its JSON form.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Valores: A=Principal; B=Principal + Correção; C=Principal + Correção + Juros; D=Principal + Juros
 */
public enum BaseMultaCorrecao implements EnumConverter<BaseMultaCorrecao, String> {

    PRINCIPAL("A", "Principal"),
    PRINCIPAL_CORRECAO("B", "Principal + Correcão"),
    PRINCIPAL_CORRECAO_JUROS("C", "Principal + Correção + Juros"),
    PRINCIPAL_JUROS("D", "Principal + Juros");

    private final String codigo;
    private final String descricao;

    BaseMultaCorrecao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson resolves an incoming code here through ENUM_VALUES, which is filled once at class
     * initialization after all four constants exist.
     */
    @JsonCreator
    public static BaseMultaCorrecao fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    public static final EnumValues<BaseMultaCorrecao, String> ENUM_VALUES =
      EnumUtils.getEnumValuesMap(BaseMultaCorrecao.class);

    @Override
    public String getValue() {
        return this.codigo;
    }

    /**
     * Writes the code to JSON, the same value getValue returns, so fromValue can read it back.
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
