/*
 * Marks whether a negotiated payment amount comes from the negotiated value or from credits.
 * One-letter codes are used both when writing and when reading JSON.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum FonteValorPagamentoNegociado implements EnumConverter<FonteValorPagamentoNegociado, String> {
    VALOR_NEGOCIADO("N", "Valor Negociado"),
    CREDITOS("C", "Créditos");

    private final String fonte;
    private final String descricao;

    @Override
    @JsonValue
    public String getValue() {
        // Serialized as the bare letter: VALOR_NEGOCIADO as "N" and CREDITOS as "C".
        return fonte;
    }

    @JsonCreator
    public static FonteValorPagamentoNegociado fromValue(String flag) {
        // Turns a letter back into a constant through ENUM_VALUES, which is declared below but
        // assigned during class initialization.
        return ENUM_VALUES.getEnum(flag);
    }

    public static final EnumValues<FonteValorPagamentoNegociado, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(FonteValorPagamentoNegociado.class);
}
