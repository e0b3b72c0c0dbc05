/*
 * Registry office types exchanged as one-letter codes. Jackson reads and writes the code, while
 * fromValue and the ENUM_VALUES map give lookups from the code back to a constant.
 */
package br.com.ralronex.tributos.enums.cartorio;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoCartorio implements EnumConverter<TipoCartorio, String> {
    CIVEL("C", "Cível"),
    DISTRIBUIDOR("D", "Distribuidor"),
    IMOVEIS("I", "Imóveis"),
    OUTROS("O", "Outros");

    public static final EnumValues<TipoCartorio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoCartorio.class);

    private final String codigo;
    private final String descricao;

    TipoCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Case-sensitive match on the code: "I" gives IMOVEIS, while "i", an unknown code or null
     * gives null.
     */
    @JsonCreator
    public static TipoCartorio fromValue(String codigo) {
        return Arrays.stream(TipoCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * Marks the code as the JSON form, so OUTROS is written as "O".
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
