/*
 * Lists the exemption kinds, each pairing a one-letter code with a display description. Jackson
 * writes a constant as its code and reads a code back through fromValue, which looks it up in a
 * table built once from the whole enum.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoIsencao implements EnumConverter<TipoIsencao, String> {
    IMOBILIARIO("I", "Imobiliário"),
    CONSTRUCAOCIVIL("C", "Construção Civil"),
    MOBILIARIO("M", "Mobiliário"),
    OUTROS("O", "Outros");

    /**
     * The table is built when the class initialises, after every constant already exists. It is
     * public, so other code can look up codes without going through fromValue.
     */
    public static final EnumValues<TipoIsencao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoIsencao.class);
    private final String codigo;
    private final String descricao;

    TipoIsencao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoIsencao fromValue(String codigo) {
        // What happens for an unlisted code or null depends entirely on EnumValues.getEnum.
        return ENUM_VALUES.getEnum(codigo);
    }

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
