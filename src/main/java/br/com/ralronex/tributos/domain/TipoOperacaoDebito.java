/*
 * Records which operation was applied to a debt, from none through to a parcel update, keyed by
 * Long codes 1 to 4. Jackson serialises the numeric code and deserialises through fromValue backed
 * by a lookup table.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoOperacaoDebito implements EnumConverter<TipoOperacaoDebito, Long> {

    NENHUMA_OPERACAO(1L, "Nenhuma Operação"),
    DEBITO_GERADO(2L, "Debito Gerado"),
    PARCELA_GERADA(3L, "Parcela Gerada"),
    ATUALIZAR_PARCELA(4L, "Atualizar Parcela");

    /**
     * Unlike the sibling enums' public ENUM_VALUES, this table is private, so lookups by code must
     * go through fromValue.
     */
    private static final EnumValues<TipoOperacaoDebito, Long> VALUES = EnumUtils.getEnumValuesMap(TipoOperacaoDebito.class);

    private final Long codigo;
    private final String descricao;

    TipoOperacaoDebito(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonValue
    @Override
    public Long getValue() {
        return codigo;
    }

    @JsonCreator
    public static TipoOperacaoDebito fromValue(Long value) {
        // For example, 2L yields DEBITO_GERADO. Handling of unknown codes or null is left to
        // getEnum.
        return VALUES.getEnum(value);
    }

}
