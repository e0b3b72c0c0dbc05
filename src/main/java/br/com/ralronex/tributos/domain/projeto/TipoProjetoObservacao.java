/*
 * Enumerates two constants, USUARIO and SISTEMA, each with a one-letter code and a label. Jackson
 * writes a constant as its code and reads it back through fromValue. fromValue looks the code up
 * in a map built once from the constants.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public enum TipoProjetoObservacao implements EnumConverter<TipoProjetoObservacao, String> {
    USUARIO("U", "Usuário"),
    SISTEMA("S", "Sistema");

    @JsonValue
    private final String value;
    private final String descricao;

    /**
     * Built during class initialization, after the constants exist, so every constant is present
     * for lookups.
     */
    private static final EnumValues<TipoProjetoObservacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoProjetoObservacao.class);

    @JsonCreator
    public static TipoProjetoObservacao fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }
}
