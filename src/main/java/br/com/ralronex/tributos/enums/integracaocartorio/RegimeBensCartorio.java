/*
 * Gives each property regime a string code and a label. getCodigo is the JSON form, and fromValue
 * reads it back by scanning the constants for an exact match, returning null when none matches.
 * getValue repeats the code for the EnumConverter contract.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum RegimeBensCartorio implements EnumConverter<RegimeBensCartorio, String> {

    /**
     * Codes "1" to "4" follow declaration order.
     */
    SEPARACAO_BENS("1", "Separação de Bens"),
    COMUNHAO_PARCIAL("2", "Comunhão Parcial de Bens"),
    COMUNHAO_UNIVERSAL("3","Comunhão Universal de Bens"),
    PARTICIPACAO_FINAL_AQUESTOS("4","Participação Final nos Aquestos");

    private final String codigo;
    private final String descricao;

    RegimeBensCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Linear scan with exact equality; "4" gives PARTICIPACAO_FINAL_AQUESTOS, and an unknown or
     * null code returns null, not an exception.
     */
    @JsonCreator
    public static RegimeBensCartorio fromValue(String codigo) {
        return Arrays.stream(RegimeBensCartorio.values())
                .filter(e -> e.codigo.equals(codigo))
                .findFirst()
                .orElse(null);
    }

    /**
     * JSON uses this code, the same value that getValue returns.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * The converter value is identical to the JSON code.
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
