/*
 * Defines two permit kinds, each pairing a numeric id with a text label, and finds a constant from
 * its id through a lookup built once from the enum class.
 */
package br.com.ralronex.tributos.enums.sisobra;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoAlvara implements EnumConverter<TipoAlvara, Long> {
    INICIAL(1L, "inicial"),
    RETIFICACAO(2L, "retificado");

    private final Long id;
    private final String descricao;

    /**
     * Enum constants are created before static fields, so both constants exist when this lookup is
     * built.
     */
    private static final EnumValues<TipoAlvara, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoAlvara.class);

    /**
     * Takes the numeric id, not the label.
     */
    public static TipoAlvara fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        // The converter contract reports the id as the value, not descricao.
        return id;
    }

}
