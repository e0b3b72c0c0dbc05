/*
 * Enumerates three period states, each carrying a one-letter code and a display label. Jackson
 * writes a constant as its code through getCodigo and reads it back through fromValue, which looks
 * it up in the shared ENUM_VALUES table built from the enum class.
 */
package br.com.ralronex.tributos.domain.exerciciomes;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoExercicioMes implements EnumConverter<SituacaoExercicioMes, String> {

    ABERTO("A", "Aberto"),
    FECHADO("F", "Fechado"),
    BLOQUEADO("B", "Bloqueado");

    private final String codigo;
    private final String descricao;

    SituacaoExercicioMes(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoExercicioMes fromValue(String value) {
        // Resolves a JSON code to its constant through ENUM_VALUES, so "F" gives FECHADO.
        return ENUM_VALUES.getEnum(value);
    }

    @Override
    public String getValue() {
        // Returns the same code as getCodigo, so the converter and JSON use one form.
        return this.codigo;
    }

    @JsonValue
    public String getCodigo() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Declared after the constants, so they already exist when the table is built from the class.
     */
    public static final EnumValues<SituacaoExercicioMes, String> ENUM_VALUES = EnumUtils
            .getEnumValuesMap(SituacaoExercicioMes.class);

}
