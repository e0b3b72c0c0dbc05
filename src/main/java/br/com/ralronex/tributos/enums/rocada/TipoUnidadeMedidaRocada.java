/*
 * Maps unit of measure to a numeric Long code for JSON. Jackson writes getValue's code instead of
 * the constant name and reads input back through fromValue, which resolves it with the static
 * VALUES lookup.
 */
package br.com.ralronex.tributos.enums.rocada;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoUnidadeMedidaRocada implements EnumConverter<TipoUnidadeMedidaRocada, Long> {
    /**
     * Zero is a real code here, not an absent value: JSON 0 means METROS_QUADRADOS and 1 means
     * OUTROS.
     */
    METROS_QUADRADOS(0L, "Metros quadrados"),
    OUTROS(1L, "Outros");

    private final Long codigo;
    private final String descricao;

    private static final EnumValues<TipoUnidadeMedidaRocada, Long> VALUES = EnumUtils.getEnumValuesMap(TipoUnidadeMedidaRocada.class);

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    /**
     * The parameter is a boxed Long, matching the codigo type, so the lookup key is the Long
     * itself, e.g. fromValue(1L) gives OUTROS.
     */
    @JsonCreator
    public static TipoUnidadeMedidaRocada fromValue(Long value) {
        return VALUES.getEnum(value);
    }
}
