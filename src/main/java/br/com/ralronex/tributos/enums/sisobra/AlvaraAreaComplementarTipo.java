/*
 * Maps Long ids 1 to 4 to constants with snake_case descricao text. getValue returns the id and
 * fromValue resolves an id back through the ENUM_VALUES lookup built at class initialisation.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AlvaraAreaComplementarTipo implements EnumConverter<AlvaraAreaComplementarTipo, Long> {
    QUADRA(1L, "quadra"),
    ESTACIONAMENTO_TERREO(2L, "estacionamento_terreo"),
    PISCINA(3L, "piscina"),
    AREA_POSTO_GASOLINA(4L, "area_posto_gasolina");

    private final Long id;
    private final String descricao;

    private static final EnumValues<AlvaraAreaComplementarTipo, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(AlvaraAreaComplementarTipo.class);

    /**
     * Looks up by id, not by descricao text: fromValue(3L) yields PISCINA, while "piscina" is not
     * a valid key.
     */
    public static AlvaraAreaComplementarTipo fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
