/*
 * Lists the two ways of counting correction days for a fine, Úteis and Corrido. Each has a
 * one-letter code, used for storage and for JSON, and a label. ENUM_VALUES maps codes back to
 * constants for fromValue.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum MultaDiasCorrecao implements EnumConverter<MultaDiasCorrecao, String> {

    UTEIS("U", "Úteis"),
    CORRIDO("C", "Corrido");

    private final String codigo;
    private final String descricao;

    /**
     * Built once from all constants by EnumUtils, keyed by code.
     */
    public static final EnumValues<MultaDiasCorrecao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(MultaDiasCorrecao.class);


    MultaDiasCorrecao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson reads a code such as "U" through this, giving UTEIS.
     */
    @JsonCreator
    public static MultaDiasCorrecao fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    public String getValue() {
        return codigo;
    }

    /**
     * JSON writes the code, so UTEIS is written as "U" and read back by fromValue.
     */
    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }


    
}
