/*
 * Gives each kind of registry act a string code and a label. JSON writes the code through
 * getCodigo and reads it through fromValue, which scans values() and returns null when no code
 * matches. getValue returns the same code for the EnumConverter contract.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoAtoCartorio implements EnumConverter<TipoAtoCartorio, String> {

    /**
     * Codes "1" through "6" follow declaration order.
     */
    ESCRITURA("1", "Escritura"),
    PROCURACAO("2", "Procuração"),
    AVERBACAO("3", "Averbação"),
    REGISTRO("4", "Registro"),
    REGISTRO_PUBLICIDADE("5", "Registros para fins de publicidade"),
    REGISTRO_CONSERVACAO("6", "Registro para fins de conservação");

    private final String codigo;
    private final String descricao;

    TipoAtoCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Exact String match; "5" gives REGISTRO_PUBLICIDADE, while "7", " 5" or null give null.
     */
    @JsonCreator
    public static TipoAtoCartorio fromValue(String codigo) {
        return Arrays.stream(TipoAtoCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * The JSON form; it returns the same field as getValue.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * The converter value equals the JSON code, so the two forms never diverge.
     */
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
