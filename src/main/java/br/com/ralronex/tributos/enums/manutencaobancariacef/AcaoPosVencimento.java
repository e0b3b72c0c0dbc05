/*
 * Lists three actions (protest, no protest, return), each keyed by a numeric code and a text.
 * Jackson writes a constant as its code, while fromValue maps a code back through the private
 * VALUES table.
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
public enum AcaoPosVencimento implements EnumConverter<AcaoPosVencimento, Long> {

    /**
     * Codes are not consecutive (1, 3 and 99), so no constant has code 2.
     */
    PROTESTAR(1L, "PROTESTAR"),
    NAO_PROTESTAR(3L, "NÂO PROTESTAR"),
    DEVOLVER(99L, "DEVOLVER");

    /**
     * Private, so callers reach it only through fromValue.
     */
    private static final EnumValues<AcaoPosVencimento, Long> VALUES = EnumUtils.getEnumValuesMap(AcaoPosVencimento.class);

    @Getter
    private final Long codigo;
    @Getter
    private final String descricao;

    public static AcaoPosVencimento fromValue(Long value) {
        return VALUES.getEnum(value);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }
}
