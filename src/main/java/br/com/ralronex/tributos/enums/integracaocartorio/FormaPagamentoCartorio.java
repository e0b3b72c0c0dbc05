/*
 * Gives each payment form a numeric string code and a label. JSON writes the code through
 * getCodigo and reads it back through fromValue. getValue exposes the same code for the
 * EnumConverter contract, and an ENUM_VALUES table is also built from the constants.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum FormaPagamentoCartorio implements EnumConverter<FormaPagamentoCartorio, String> {

    /**
     * Codes are compared as text, not numbers, so declaration order and code order differ; "10"
     * and "11" are distinct from "1".
     */
    QUITADO_VISTA("5", "Quitado à vista"),
    QUITADO_PRAZO("10", "Quitado a prazo"),
    QUITADO_SEM_INFORMACAO("11","Quitado sem informação da forma de pagamento"),
    A_PRAZO("7", "A prazo"),
    NAO_SE_APLICA("9", "Não se aplica");

    /**
     * Built by EnumUtils at class initialization; fromValue below does its own scan instead.
     */
    public static final EnumValues<FormaPagamentoCartorio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(FormaPagamentoCartorio.class);

    private final String codigo;
    private final String descricao;

    FormaPagamentoCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Scans values() with exact equality, so "10" gives QUITADO_PRAZO, "010" or a null code gives
     * null, and an absent code such as "6" gives null rather than an exception.
     */
    @JsonCreator
    public static FormaPagamentoCartorio fromValue(String codigo) {
        return Arrays.stream(FormaPagamentoCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * The JSON form; it returns the same field as getValue, so both must stay in step.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * Satisfies EnumConverter with the string code, the same value that JSON uses.
     */
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
