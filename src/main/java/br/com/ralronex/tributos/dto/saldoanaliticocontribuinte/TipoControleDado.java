/*
 * Distinguishes whether a saldo analítico row is controlled as a credit or as dívida ativa, by
 * code 1 or 2. getValue gives Jackson the code to write, and fromValue maps a code back through
 * ENUM_VALUES.
 */
package br.com.ralronex.tributos.dto.saldoanaliticocontribuinte;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of control a saldo analítico row belongs to (idTipoControleDado).
 */
public enum TipoControleDado implements EnumConverter<TipoControleDado, Long> {

    CREDITO(1L, "Crédito"),
    DIVIDA_ATIVA(2L, "Dívida Ativa");

    private final Long codigo;
    private final String descricao;

    /**
     * Initialized after both constants, so the lookup map holds codes 1 and 2.
     */
    public static final EnumValues<TipoControleDado, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoControleDado.class);

    TipoControleDado(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoControleDado fromValue(Long codigo) {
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
