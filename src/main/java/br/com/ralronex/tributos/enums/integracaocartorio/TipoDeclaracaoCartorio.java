/*
 * Gives each declaration type a string code and a label. JSON writes the code through getCodigo
 * and reads it back through fromValue, a linear scan returning null on no match. An ENUM_VALUES
 * table is also built by EnumUtils, and getValue exposes the code for the EnumConverter contract.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoDeclaracaoCartorio implements EnumConverter<TipoDeclaracaoCartorio, String> {

    /**
     * Codes are "0", "1" and "3"; no constant has "2", so fromValue("2") yields null.
     */
    ORIGINAL("0", "Original"),
    RETIFICADORA("1", "Retificadora"),
    CANCELADORA("3", "Canceladora");

    /**
     * Built at class initialization by EnumUtils; fromValue scans values() directly instead.
     */
    public static final EnumValues<TipoDeclaracaoCartorio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDeclaracaoCartorio.class);

    private final String codigo;
    private final String descricao;

    TipoDeclaracaoCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Exact String equality, so "3" gives CANCELADORA, while "00", a null code or an unlisted code
     * returns null rather than throwing.
     */
    @JsonCreator
    public static TipoDeclaracaoCartorio fromValue(String codigo) {
        return Arrays.stream(TipoDeclaracaoCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * JSON carries this code; getValue returns the same field, so the two stay aligned.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * The converter value equals the code that JSON uses.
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
