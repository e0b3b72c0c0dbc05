/*
 * Numbers the two credit natures 1 and 2. That number is the JSON form: getValue writes it and
 * fromValue reads it back through the ENUM_VALUES lookup built from the constants.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Nature of a credit in the SIM-AM layout (idTipoNaturezaCredito).
 */
public enum TipoNaturezaCredito implements EnumConverter<TipoNaturezaCredito, Long> {

    CREDITO_TRIBUTARIO(1L, "Crédito Tributário"),
    CREDITO_NAO_TRIBUTARIO(2L, "Crédito Não Tributário");

    private final Long codigo;
    private final String descricao;

    /**
     * Built after the constants exist, because enum constants are initialised before other static
     * fields.
     */
    public static final EnumValues<TipoNaturezaCredito, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoNaturezaCredito.class);

    TipoNaturezaCredito(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * fromValue(2L) gives CREDITO_NAO_TRIBUTARIO; the lookup is keyed by the same Long that
     * getValue returns.
     */
    @JsonCreator
    public static TipoNaturezaCredito fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    /**
     * Returns the same number as getValue, under a name outside the EnumConverter contract.
     */
    public Long getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
