/*
 * Defines protest remittance states, each with a description. They are written to JSON by constant
 * name and read back through a lookup map that EnumUtils builds once, when the class loads.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoRemessaProtesto implements EnumConverter<SituacaoRemessaProtesto, String> {

    ATIVA("Ativa"),
    CANCELADA("Cancelada");

    private final String descricao;

    public static final EnumValues<SituacaoRemessaProtesto, String> ENUM_VALUES;

    static {
        // Filled in the static block, so the map exists before fromValue can first be called.
        ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoRemessaProtesto.class);
    }

    @JsonCreator
    public static SituacaoRemessaProtesto fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }

    @JsonValue
    @Override
    public String getValue() {
        // The value is the constant name rather than descricao, so fromValue is handed strings
        // such as ATIVA or CANCELADA.
        return this.name();
    }
}
