/*
 * Enum of two constants, each pairing a one-letter code with a label. Jackson reads and writes the
 * code through fromValue and getValue, and lookups go through a code-to-constant map that
 * EnumUtils builds once.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * What the ISS of a municipal service is reckoned on; stored as a one-letter code (ServicoBaseCalculoConverter).
 */
public enum ServicoBaseCalculo implements EnumConverter<ServicoBaseCalculo, String> {

    /**
     * The first argument is the stored and serialised code, and the second is the display label.
     */
    RECEITA_BRUTA("R", "Receita Bruta"),
    VALOR_FIXO("F", "Valor Fixo");

    /**
     * Built during class initialisation, after the constants exist, so fromValue works from the
     * first call.
     */
    public static final EnumValues<ServicoBaseCalculo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ServicoBaseCalculo.class);

    private final String codigo;
    private final String descricao;

    ServicoBaseCalculo(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson turns a JSON string such as F into VALOR_FIXO through ENUM_VALUES. The result for an
     * unknown code depends on EnumValues.getEnum.
     */
    @JsonCreator
    public static ServicoBaseCalculo fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * Serialised as the code, so RECEITA_BRUTA appears in JSON as R.
     */
    @JsonValue
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
