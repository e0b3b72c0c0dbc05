/*
 * Two write-off kinds keyed by a one-letter code. fromValue turns "A" or "M" into a constant
 * through the public ENUM_VALUES lookup, and getValue returns that code.
 */
package br.com.ralronex.tributos.enums.sanepar;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoBaixaSanepar implements EnumConverter<TipoBaixaSanepar, String> {
    ARRECADACAO("A", "Arrecadação"),
    MULTA("M", "Multa");

    private String codigo;
    private String descricao;

    public static final EnumValues<TipoBaixaSanepar, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoBaixaSanepar.class);

    /**
     * Jackson's creator when reading JSON, so input carries the code, e.g. "M" for MULTA, rather
     * than the constant name.
     */
    @JsonCreator
    public static TipoBaixaSanepar fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    public String getValue() {
        return this.codigo;
    }
}
