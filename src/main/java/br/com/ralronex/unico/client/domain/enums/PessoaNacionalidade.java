/*
 * Jackson turns each constant into its numeric code through getValue and turns a code back into a
 * constant through fromValue, using the ENUM_VALUES map that EnumUtils builds.
 */
package br.com.ralronex.unico.client.domain.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

/**
 * Nationality of a person as the Único registry records it (numeric code).
 */
@AllArgsConstructor
public enum PessoaNacionalidade implements EnumConverter<PessoaNacionalidade, Long> {

    BRASILEIRO(1L, "Brasileiro(a)"),
    NATURALIZADO_BRASILEIRO(2L, "Brasileiro(a) naturalizado(a)"),
    /**
     * For example, 3 read through fromValue gives ESTRANGEIRO, and ESTRANGEIRO is written as 3.
     */
    ESTRANGEIRO(3L, "Estrangeiro(a)");

    private final Long codigo;
    private final String descricao;

    /**
     * Initialized after the constants, so every one of them is in the shared map.
     */
    public static final EnumValues<PessoaNacionalidade, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(PessoaNacionalidade.class);

    @JsonCreator
    public static PessoaNacionalidade fromValue(final Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    /**
     * Only the code reaches JSON; this text is for display.
     */
    @Override
    public String getDescricao() {
        return descricao;
    }
}
