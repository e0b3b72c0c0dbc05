/*
 * Lists how a fine is charged (none, fixed value, percentage), with codes 0, 1 and 2. getValue
 * gives the code to Jackson, and fromValue maps a Long code back through VALUES.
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
public enum TipoMulta implements EnumConverter<TipoMulta, Long> {

    /**
     * Code 0 belongs to SEM_MULTA, so a zero code is a real choice, not an unset value.
     */
    SEM_MULTA(0L, "SEM_MULTA"),
    VALOR_FIXO(1L, "VALOR_FIXO"),
    PERCENTUAL(2L, "PERCENTUAL");

    private static final EnumValues<TipoMulta, Long> VALUES = EnumUtils.getEnumValuesMap(TipoMulta.class);

    @Getter
    private final Long codigo;
    @Getter
    private final String descricao;

    public static TipoMulta fromValue(Long value) {
        return VALUES.getEnum(value);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }
}
