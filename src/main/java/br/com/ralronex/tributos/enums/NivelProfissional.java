/*
 * Classifies a professional's education level by a one-letter flag, which is used both when
 * writing and when reading JSON.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum NivelProfissional implements EnumConverter<NivelProfissional, String> {
    SUPERIOR("S", "Nível Superior"),
    MEDIO("M", "Nível Médio"),
    SEM_CURSO_PROFISSIONAL("N", "Sem Curso Profissional");

    private final String flag;
    private final String descricao;

    @Override
    @JsonValue
    public String getValue() {
        // Written as the flag, so SEM_CURSO_PROFISSIONAL becomes "N".
        return flag;
    }

    @JsonCreator
    public static NivelProfissional fromValue(String flag) {
        // Resolves a flag through ENUM_VALUES, which is declared below this method but assigned as
        // the class loads.
        return ENUM_VALUES.getEnum(flag);
    }

    public static final EnumValues<NivelProfissional, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(NivelProfissional.class);
}
