/*
 * Lists the two lot operations, unification and division, each with a one-letter code and a
 * description; JSON carries only the code, which getValue writes and fromValue resolves through a
 * lookup table built from both constants.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TipoDivisaoUnificacaoLote implements EnumConverter<TipoDivisaoUnificacaoLote, String> {

    UNIFICACAO("U", "Unificação"),
    DIVISAO("D", "Divisão");

    private final String codigo;
    private final String descricao;

    public static final EnumValues<TipoDivisaoUnificacaoLote, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDivisaoUnificacaoLote.class);

    /**
     * Resolves a code such as "D" to DIVISAO via the lookup table.
     */
    @JsonCreator
    public static TipoDivisaoUnificacaoLote fromValue(final String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
