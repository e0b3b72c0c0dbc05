/*
 * Units of measure keyed by Long ids 1 to 6, with descricao text matching the unit symbol.
 * getValue returns the id and fromValue resolves it back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum UnidadeMedida implements EnumConverter<UnidadeMedida, Long> {
    M2(1L, "M2"),
    M3(2L, "M3"),
    KM(3L, "KM"),
    KW(4L, "KW"),
    KVA(5L, "KVA"),
    OUTROS(6L, "Outros");

    private final Long id;
    private final String descricao;

    private static final EnumValues<UnidadeMedida, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(UnidadeMedida.class);

    /**
     * Looks up by id, not by symbol: fromValue(3L) yields KM, while "KM" itself is not a key.
     */
    public static UnidadeMedida fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
