/*
 * Lists the kinds of mora interest (value per day, monthly rate, exempt), keyed by codes 1 to 3.
 * Jackson writes the code via getValue, and fromValue looks a Long code up in VALUES.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum TipoJurosMora implements EnumConverter<TipoJurosMora, Long> {

    VALOR_POR_DIA(1L, "VALOR_POR_DIA"),
    TAXA_MENSAL(2L, "TAXA_MENSAL"),
    ISENTO(3L, "ISENTO");

    /**
     * Private, so callers reach it only through fromValue.
     */
    private static final EnumValues<TipoJurosMora, Long> VALUES = EnumUtils.getEnumValuesMap(TipoJurosMora.class);

    @Getter
    private final Long codigo;
    @Getter
    private final String descricao;

    public static TipoJurosMora fromValue(Long value) {
        return VALUES.getEnum(value);
    }

    /**
     * The code, not the text, is what goes into JSON, so TAXA_MENSAL is written as 2.
     */
    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }
}
