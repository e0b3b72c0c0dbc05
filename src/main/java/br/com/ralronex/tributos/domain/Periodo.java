/*
 * Lists the periods Integral, Manhã and Tarde, each with a one-letter code and a display text.
 * Jackson writes a constant as its code through getValue and reads it back through fromValue,
 * which looks the code up in ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Periodo implements EnumConverter<Periodo, String> {

    INTEGRAL("I", "Integral"),
    MANHA("M", "Manhã"),
    TARDE("T", "Tarde");

    private final String CODIGO;
    private final String DESCRICAO;

    /**
     * Enum constants are initialized before other static fields, so this table can see all three.
     */
    public static final EnumValues<Periodo, String> ENUM_VALUES = EnumUtils
            .getEnumValuesMap(Periodo.class);

    private Periodo(String codigo, String descricao) {
        this.CODIGO = codigo;
        this.DESCRICAO = descricao;
    }

    @JsonCreator
    public static Periodo fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return CODIGO;
    }

    public String getCodigo() {
        return CODIGO;
    }

    @Override
    public String getDescricao() {
        return DESCRICAO;
    }

}
