/*
 * Chooses a monthly or yearly monetary update, each with a numeric code that is looked up through
 * ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum TipoAtualizacaoMonetaria implements EnumConverter<TipoAtualizacaoMonetaria, Long> {

    /**
     * MENSAL is 1 and ANUAL is 0, the reverse of their ordinals 0 and 1, so persist getValue and
     * never the ordinal.
     */
    MENSAL(1L, "MENSAL"),
    ANUAL(0L, "ANUAL");

    private final Long codigo;
    private final String descricao;

    TipoAtualizacaoMonetaria(long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public static final EnumValues<TipoAtualizacaoMonetaria, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(
            TipoAtualizacaoMonetaria.class);

    public static TipoAtualizacaoMonetaria fromValue(Long indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    @Override
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
