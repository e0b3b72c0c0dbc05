/*
 * Lists two kinds of extra fee, code 0 for a fixed amount and 1 for a percentage of the total
 * debt, converted to and from JSON by code through the shared EnumConverter lookup.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TipoOutrasTaxas implements EnumConverter<TipoOutrasTaxas, Long> {

    FIXO(0L
            , "Fixo"),
    PORCENTAGEM_SOBRE_TOTAL_DIVIDA(1L
            , "Porcentagem sobre total da dívida");

    private final Long codigo;
    private final String descricao;
    public static final EnumValues<TipoOutrasTaxas, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoOutrasTaxas.class);

    @Override
    @JsonValue
    public Long getValue() {
        // Serialized as the number, so JSON carries 1 rather than the constant name to select the
        // percentage type.
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonCreator
    public static TipoOutrasTaxas fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }
}
