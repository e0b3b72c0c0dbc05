package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * How a negotiated payment settles one debt: TOTAL pays it off, PARCIAL abates part of it (the debt is divided),
 * IGNORADO leaves it untouched.
 */
public enum StatusPagamentoNegociado implements EnumConverter<StatusPagamentoNegociado, String> {

    TOTAL("TOTAL", "Total"),
    PARCIAL("PARCIAL", "Parcial"),
    IGNORADO("IGNORADO", "Ignorado");

    private final String valor;
    private final String descricao;

    public static final EnumValues<StatusPagamentoNegociado, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(StatusPagamentoNegociado.class);

    StatusPagamentoNegociado(String valor, String descricao) {
        this.valor = valor;
        this.descricao = descricao;
    }

    @JsonCreator
    public static StatusPagamentoNegociado fromValue(String valor) {
        return ENUM_VALUES.getEnum(valor);
    }

    @Override
    @JsonValue
    public String getValue() {
        return valor;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
