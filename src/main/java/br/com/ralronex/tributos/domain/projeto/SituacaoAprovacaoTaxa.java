/*
 * Fee approval status in which each constant pairs a one-letter code with a label. Jackson writes
 * the code through the value field and reads it back through fromValue, which looks the code up in
 * a shared table.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoAprovacaoTaxa implements EnumConverter<SituacaoAprovacaoTaxa, String> {
    EM_ANALISE("E", "Em Análise"),
    EMITIDO("M", "Emitido"),
    NAO_APROVADO("N", "Não Aprovado"),
    DEFERIDO("D", "Deferido"),
    INDEFERIDO("I", "Indeferido");

    /**
     * Code-to-constant table built once during class initialisation, after the constants exist.
     */
    private final static EnumValues<SituacaoAprovacaoTaxa, String> ENUM_VALUES =
            EnumUtils.getEnumValuesMap(SituacaoAprovacaoTaxa.class);

    @JsonCreator
    public static SituacaoAprovacaoTaxa fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }

    /**
     * Serialized as the single letter, so DEFERIDO is written as "D".
     */
    @JsonValue
    private final String value;

    private final String descricao;

}
