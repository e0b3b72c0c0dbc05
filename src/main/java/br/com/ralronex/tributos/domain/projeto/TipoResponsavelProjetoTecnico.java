/*
 * Enumerates four roles, each keyed by a one-letter code with a label. Jackson serializes a
 * constant as its code. It deserializes through fromValue, which resolves the code in a lookup map
 * built from the enum class.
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
public enum TipoResponsavelProjetoTecnico implements EnumConverter<TipoResponsavelProjetoTecnico, String> {
    TECNICO("T", "Responsável Técnico"),
    PROJETO("P", "Responsável Projeto"),
    /**
     * Its code is A, not a letter drawn from its name, so JSON clients must send A to get this
     * constant.
     */
    PROJETO_TECNICO("A", "Responsável Projeto/Técnico"),
    OUTROS("O", "Outros");

    @JsonValue
    private final String value;
    private final String descricao;

    private static final EnumValues<TipoResponsavelProjetoTecnico, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoResponsavelProjetoTecnico.class);

    @JsonCreator
    public static TipoResponsavelProjetoTecnico fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }
}
