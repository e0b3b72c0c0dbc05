/*
 * Lists the three states of a negotiated payment, each pairing a one-letter code with a display
 * label. Jackson serialises a state as its code through getValue and reads it back through
 * fromValue. fromValue resolves the code via a lookup table built once from the constants.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PagamentoNegociadoSituacaoEnum implements EnumConverter<PagamentoNegociadoSituacaoEnum, String> {

    ABERTO("A", "Aberto"),
    CANCELADO("S", "Cancelado"),
    EFETIVADO("N", "Efetivado");

    private final String indice;
    private final String descricao;

    /**
     * This static field is initialised after the enum constants exist, so the lookup table can
     * read all three of them.
     */
    public static final EnumValues<PagamentoNegociadoSituacaoEnum, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(PagamentoNegociadoSituacaoEnum.class);

    PagamentoNegociadoSituacaoEnum(String indice, String descricao) {
        this.indice = indice;
        this.descricao = descricao;
    }

    @JsonCreator
    public static PagamentoNegociadoSituacaoEnum fromValue(String indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    @Override
    @JsonValue
    public String getValue() {
        return indice;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
