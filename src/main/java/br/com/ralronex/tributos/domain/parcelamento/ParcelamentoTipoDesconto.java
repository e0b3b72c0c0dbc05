/*
 * Lists the installment discount types, each with a numeric code and a label. JSON reads and
 * writes the code rather than the constant name, through fromValue and getValue.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ParcelamentoTipoDesconto implements EnumConverter<ParcelamentoTipoDesconto, Long> {

    /**
     * The codes are 1, 2, 4 and 5, so they follow neither declaration order nor ordinal; store and
     * compare getValue.
     */
    NAO_POSSUI_DESCONTO(1L, "Sem Desconto"),
    GERAL(2L, "Desconto Geral"),
    POR_DIVIDA(4L, "Desconto por Dívida"),
    POR_RECEITA(5L, "Desconto por Receita da Dívida");

    private final Long codigo;
    private final String descricao;

    public static final EnumValues<ParcelamentoTipoDesconto, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(ParcelamentoTipoDesconto.class);

    ParcelamentoTipoDesconto(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static ParcelamentoTipoDesconto fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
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
