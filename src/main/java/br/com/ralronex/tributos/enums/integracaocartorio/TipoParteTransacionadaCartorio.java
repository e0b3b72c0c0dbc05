/*
 * Says whether a transacted part is given as a percentage or as an area, using codes "1" and "2";
 * JSON reads and writes only the code.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoParteTransacionadaCartorio implements EnumConverter<TipoParteTransacionadaCartorio, String> {

    PERCENTUAL("1", "%"),
    HECTARES_METROS("2", "ha/m²");

    private final String codigo;
    private final String descricao;

    TipoParteTransacionadaCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Unknown or null codes yield null, so callers that go on to call getDescricao on the result
     * get a NullPointerException unless they check first.
     */
    @JsonCreator
    public static TipoParteTransacionadaCartorio fromValue(String codigo) {
        return Arrays.stream(values()).filter(e -> e.codigo.equals(codigo)).findFirst().orElse(null);
    }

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
