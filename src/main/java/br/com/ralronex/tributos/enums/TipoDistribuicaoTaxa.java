/*
 * Lists three ways of distributing a fee, with numeric codes 0 to 2 and labels, and converts them
 * to and from JSON by that code through the shared EnumConverter lookup.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TipoDistribuicaoTaxa implements EnumConverter<TipoDistribuicaoTaxa, Long> {

    RATEIO(0L
            , "Rateio"),
    PARCELA_ESPECIFICA(1L
            , "Parcela específica"),
    TODAS_PARCELAS(2L
            , "Todas as parcelas");

    private final Long codigo;
    private final String descricao;
    /**
     * Although declared after the instance fields, it is built only after all three constants
     * exist, because enum constants are always created before other static fields.
     */
    public static final EnumValues<TipoDistribuicaoTaxa, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDistribuicaoTaxa.class);

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonCreator
    public static TipoDistribuicaoTaxa fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }
}
