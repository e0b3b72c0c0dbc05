/*
 * Payment options with a numeric code and a label. JSON carries the code, and fromValue reads it
 * back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum OpcaoPagamento implements EnumConverter<OpcaoPagamento, Long> {
    A_VISTA(0L, "À Vista"),
    PARCELADO(1L, "Parcelado"),
    NO_DECORRER_DA_OBRA(2L, "No decorrer da obra");

    @JsonValue
    @Getter
    private final Long codigo;
    @Getter
    private final String descricao;

    /**
     * This map is built after all three constants exist, because enum constants are created before
     * static fields are initialized.
     */
    private static final EnumValues<OpcaoPagamento, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(OpcaoPagamento.class);

    @JsonCreator
    public static OpcaoPagamento fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public Long getValue() {
        return codigo;
    }
}
