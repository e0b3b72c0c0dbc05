/*
 * Maps each classification letter to its constant and description; Jackson writes the letter
 * through getValue and reads it through fromValue, which resolves it in the ENUM_VALUES map built
 * once from the five constants.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Part of a debt a tributo value belongs to, stored as one letter (CLASSIFICACAOTRIBUTO: P, J, M, C, F).
 */
public enum ClassificacaoTributo implements EnumConverter<ClassificacaoTributo, String> {

    /**
     * The codes must match the letters already stored, since fromValue resolves stored values by
     * code alone; changing one leaves existing rows unresolvable.
     */
    PRINCIPAL("P", "Principal"),
    JUROS("J", "Juros"),
    MULTA("M", "Multa"),
    CORRECAO("C", "Correção"),
    JUROS_FINANCIAMENTO("F", "Juros de Financiamento");

    private final String codigo;
    private final String descricao;

    public static final EnumValues<ClassificacaoTributo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ClassificacaoTributo.class);

    ClassificacaoTributo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static ClassificacaoTributo fromValue(String codigo) {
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
