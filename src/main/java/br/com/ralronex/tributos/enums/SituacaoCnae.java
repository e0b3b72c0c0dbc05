/*
 * CNAE statuses keyed by a single letter, "A", "P" or "V", each with a label. JSON writes the
 * letter, and fromValue resolves it through ENUM_VALUES.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoCnae implements EnumConverter<SituacaoCnae, String> {
    AMBIGUA("A", "Ambígua"),
    TAXA_MENSAL("P", "Permitida"),
    ISENTO("V", "Vedada");

    /**
     * Although it is declared above the fields, this static map is still built after all three
     * constants, because enum constants are created before any static initializer runs.
     */
    public static final EnumValues<SituacaoCnae, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoCnae.class);
    private final String codigo;
    private final String descricao;

    SituacaoCnae(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoCnae fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
