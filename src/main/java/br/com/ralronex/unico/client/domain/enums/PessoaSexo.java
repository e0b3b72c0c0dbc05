/*
 * The JSON form is the one-letter code: getValue writes it, and fromValue turns it back into a
 * constant through the ENUM_VALUES map.
 */
package br.com.ralronex.unico.client.domain.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

/**
 * Sex of a person as the Único registry records it (one-letter code).
 */
@AllArgsConstructor
public enum PessoaSexo implements EnumConverter<PessoaSexo, String> {

    MASCULINO("M", "Masculino"),
    /**
     * For example, FEMININO is written as "F", and "F" read through fromValue gives FEMININO.
     */
    FEMININO("F", "Feminino");

    private final String codigo;
    private final String descricao;

    /**
     * Built after both constants exist and shared by every lookup.
     */
    public static final EnumValues<PessoaSexo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(PessoaSexo.class);

    @JsonCreator
    public static PessoaSexo fromValue(final String codigo) {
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
