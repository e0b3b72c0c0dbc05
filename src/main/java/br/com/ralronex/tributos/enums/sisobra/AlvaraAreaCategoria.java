/*
 * Maps Long ids 1 to 5 to constants, each with a lowercase snake_case descricao. getValue exposes
 * the id and fromValue resolves an id back through ENUM_VALUES. There are no Jackson annotations,
 * so JSON mapping is not tied to the id here.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AlvaraAreaCategoria implements EnumConverter<AlvaraAreaCategoria, Long> {
    OBRA_NOVA(1L, "obra_nova"),
    ACRESCIMO(2L, "acrescimo"),
    REFORMA(3L, "reforma"),
    DEMOLICAO(4L, "demolicao"),
    EXISTENTE(5L, "existente");

    private final Long id;
    private final String descricao;

    private static final EnumValues<AlvaraAreaCategoria, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(AlvaraAreaCategoria.class);

    /**
     * Reverse of getValue, keyed by id rather than descricao: fromValue(3L) yields REFORMA.
     */
    public static AlvaraAreaCategoria fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
