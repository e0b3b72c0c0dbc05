/*
 * Two kinds keyed by Long id, TOTAL as 1 and PARCIAL as 2, with lowercase descricao text. getValue
 * returns the id and fromValue resolves it back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoHabitese implements EnumConverter<TipoHabitese, Long> {
    TOTAL(1L, "total"),
    PARCIAL(2L, "parcial");

    private final Long id;
    private final String descricao;

    private static final EnumValues<TipoHabitese, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoHabitese.class);

    /**
     * Keyed by id: fromValue(2L) yields PARCIAL.
     */
    public static TipoHabitese fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
