/*
 * Names two payment kinds, salaries and benefits, each keyed by a Long code with a description.
 * Jackson serialises the code, and fromValue maps it back through a shared lookup table.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoPagamento implements EnumConverter<TipoPagamento, Long> {

    /**
     * The codes are 30 and 90, not consecutive, so they cannot be replaced by ordinal positions.
     */
    SALARIOS(30L, "Pagamento de Salários"),
    BENEFICIOS(90L, "Pagamento de Benefícios");

    public static final EnumValues<TipoPagamento, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoPagamento.class);
   private final Long codigo;
   private final String descricao;

    TipoPagamento(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoPagamento fromValue(Long value) {
        // For example, 90L resolves to BENEFICIOS, while 30L resolves to SALARIOS.
        return ENUM_VALUES.getEnum(value);
    }

    @JsonValue
    @Override
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
