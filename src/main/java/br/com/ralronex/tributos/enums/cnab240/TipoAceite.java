/*
 * Defines the acceptance flag as a one-letter code plus a label, and serializes to JSON as that
 * code. fromValue turns a code back into a constant through a shared EnumValues lookup.
 */
package br.com.ralronex.tributos.enums.cnab240;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoAceite implements EnumConverter<TipoAceite, String> {

    ACEITE("A", "Aceite"),
    NAO_ACEITE("N", "Não Aceite");

    /**
     * Built once when the class initializes, after the constants exist, so every constant is
     * available to EnumUtils.
     */
    public static final EnumValues<TipoAceite, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoAceite.class);

    private final String codigo;
    private final String descricao;

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }

    public static TipoAceite fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }
}
