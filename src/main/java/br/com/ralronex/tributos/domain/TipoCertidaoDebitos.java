/*
 * Outcomes of a debt certificate (negative, positive, and positive with negative effect), each
 * with a one-letter code, a label and a debt-situation text. JSON reads and writes the code via
 * fromValue and getValue. getSituacaoDebito supplies the text paired with each outcome.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoCertidaoDebitos implements EnumConverter<TipoCertidaoDebitos, String> {

    NEGATIVA("N", "Negativa", "OK"),
    POSITIVA("P", "Positiva", "Vencido"),
    /**
     * Example: POSITIVA_EFEITO_NEGATIVA carries code "X" and situation text "a Vencer".
     */
    POSITIVA_EFEITO_NEGATIVA("X", "Positiva com efeito negativa", "a Vencer")
    ;

    public static final EnumValues<TipoCertidaoDebitos, String> ENUM_VALUES = EnumUtils
            .getEnumValuesMap(TipoCertidaoDebitos.class);
    private final String codigo;
    private final String descricao;
    private final String situacaoDebito;

    TipoCertidaoDebitos(String codigo, String descricao, String situacaoDebito) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.situacaoDebito = situacaoDebito;
    }

    @JsonCreator
    public static TipoCertidaoDebitos fromValue(String codigo) {
        // Resolves through ENUM_VALUES, which is built after all three constants exist;
        // fromValue("N") gives NEGATIVA.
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

    public String getSituacaoDebito() {
        return situacaoDebito;
    }

}
