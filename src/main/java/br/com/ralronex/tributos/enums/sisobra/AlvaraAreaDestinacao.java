/*
 * Maps Long ids 1 to 7 to constants with a descricao string. getValue returns the id and fromValue
 * resolves an id back through the ENUM_VALUES lookup, so the descricao takes no part in
 * conversion.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AlvaraAreaDestinacao implements EnumConverter<AlvaraAreaDestinacao, Long> {
    RESIDENCIAL_UNIFAMILIAR(1L, "residencial_unifamiliar"),
    RESIDENCIAL_MULTIFAMILIAR(2L, "residencial_multifamiliar"),
    COMERCIAL_SALAS_LOJAS(3L, "comercial_salas_lojas"),
    /**
     * The descricao keeps its capital G as written; lookups never use it, so its casing affects
     * display only.
     */
    EDIFICIO_GARAGENS(4L, "edificio_Garagens"),
    GALPAO_INDUSTRIAL(5L, "galpao_industrial"),
    CASA_POPULAR(6L, "casa_popular"),
    CONJUNTO_HABITACIONAL_POPULAR(7L, "conjunto_habitacional_popular");

    private final Long id;
    private final String descricao;

    private static final EnumValues<AlvaraAreaDestinacao, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(AlvaraAreaDestinacao.class);

    /**
     * Keyed by id: fromValue(6L) yields CASA_POPULAR.
     */
    public static AlvaraAreaDestinacao fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }

}
