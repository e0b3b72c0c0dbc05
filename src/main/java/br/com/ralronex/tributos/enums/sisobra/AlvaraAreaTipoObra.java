/*
 * Maps Long ids 1 to 3 to constants with lowercase descricao text. getValue returns the id and
 * fromValue resolves it back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AlvaraAreaTipoObra implements EnumConverter<AlvaraAreaTipoObra, Long> {
    ALVENARIA(1L, "alvenaria"),
    MADEIRA(2L, "madeira"),
    MISTA(3L, "mista");

    private final Long id;
    private final String descricao;

    private static final EnumValues<AlvaraAreaTipoObra, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(AlvaraAreaTipoObra.class);

    /**
     * Keyed by id: fromValue(2L) yields MADEIRA.
     */
    public static AlvaraAreaTipoObra fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
