/*
 * Gives each destination a string code and a label. getCodigo is the JSON form, and fromValue
 * reads it back by a linear scan that returns null for an unknown code. getValue returns that same
 * code for the EnumConverter contract.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum DestinacaoCartorio implements EnumConverter<DestinacaoCartorio, String> {

    /**
     * No constant uses "2", so fromValue("2") returns null, while "3" gives RURAL.
     */
    URBANO("1", "Urbano"),
    RURAL("3", "Rural");

    /**
     * Built by EnumUtils when the class initializes; fromValue does not use it and scans values()
     * itself.
     */
    public static final EnumValues<DestinacaoCartorio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(DestinacaoCartorio.class);

    private final String codigo;
    private final String descricao;

    DestinacaoCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Compares with exact String equality, so " 1" or "01" do not match; a null code also returns
     * null, because the constant's code is the receiver of equals.
     */
    @JsonCreator
    public static DestinacaoCartorio fromValue(String codigo) {
        return Arrays.stream(DestinacaoCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * Both the JSON form and getValue are this same code, so changing one without the other would
     * make JSON and the converter disagree.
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
