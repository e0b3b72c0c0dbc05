/*
 * Defines the three answer options for how a print-shop file configuration shows a value: by code,
 * by description, or both. Each option pairs a one-letter code with a display text. Jackson reads
 * and writes only the letter, through fromValue and getValue, and the letter lookup goes through
 * ENUM_VALUES.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ArquivoGraficaConfigImpressaoResposta implements EnumConverter<ArquivoGraficaConfigImpressaoResposta, String> {

    CODIGO("C", "Código"),
    DESCRICAO("D", "Descrição"),
    AMBOS("A", "Ambos");

    private final String codigo;

    private final String descricao;

    /**
     * Declared after the constants, so every constant exists when the map is built; fromValue
     * depends on this field for all lookups.
     */
    public static final EnumValues<ArquivoGraficaConfigImpressaoResposta, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(
            ArquivoGraficaConfigImpressaoResposta.class);

    ArquivoGraficaConfigImpressaoResposta(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson calls this when reading JSON, so the text "D" becomes DESCRICAO.
     */
    @JsonCreator
    public static ArquivoGraficaConfigImpressaoResposta fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * Jackson writes the letter, not the constant name, so AMBOS is serialized as "A".
     */
    @JsonValue
    @Override
    public String getValue() {
        return codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
