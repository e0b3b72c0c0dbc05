/*
 * Two area kinds keyed by Long id, each with a descricao and a one-letter flagDescricao. getValue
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
public enum TipoArea implements EnumConverter<TipoArea, Long> {
    PRINCIPAL(1L, "principal", "P"),
    COMPLEMENTAR(2L, "complementar", "C");

    private final Long id;
    private final String descricao;
    /**
     * A short letter form ("P" or "C") alongside descricao; neither takes part in the id lookup.
     */
    private final String flagDescricao;

    private static final EnumValues<TipoArea, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoArea.class);

    public static TipoArea fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
