/*
 * Two document kinds keyed by Long id 1 or 2, with lowercase descricao text. getValue returns the
 * id and fromValue resolves it back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoDocumento implements EnumConverter<TipoDocumento, Long> {
    ALVARA(1L, "alvara"),
    HABITE_SE(2L, "habitese");

    private final Long id;
    private final String descricao;

    private static final EnumValues<TipoDocumento, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDocumento.class);

    /**
     * Keyed by id: fromValue(2L) yields HABITE_SE; the descricao "habitese" is not a lookup key.
     */
    public static TipoDocumento fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return id;
    }
}
