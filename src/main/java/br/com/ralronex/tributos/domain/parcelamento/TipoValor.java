/*
 * Names which amount serves as the value, debt balance or calculation base. Its codes 1 and 2 are
 * what JSON reads and writes through fromValue and getValue.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoValor implements EnumConverter<TipoValor, Long> {

    /**
     * Each code is its ordinal plus one, so VALOR_BASE_CALCULO has ordinal 1 and code 2; keep
     * getValue as the persisted and serialized key.
     */
    SALDO_DEBITO(1L, "Saldo débito"),
    VALOR_BASE_CALCULO(2L, "Valor base cálculo");

    private final Long codigo;
    private final String descricao;

    public static final EnumValues<TipoValor, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoValor.class);

    TipoValor(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoValor fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
