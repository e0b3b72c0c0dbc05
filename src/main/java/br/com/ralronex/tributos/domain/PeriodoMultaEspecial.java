/*
 * Lists the period choices Nenhum, Diário, Mensal and Anual, each stored as a one-letter code with
 * a display text. Jackson writes a constant as its code and rebuilds it from that code through
 * fromValue.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PeriodoMultaEspecial implements EnumConverter<PeriodoMultaEspecial, String> {

    NENHUM("N", "Nenhum"),
    DIARIO("D", "Diário"),
    MENSAL("M", "Mensal"),
    ANUAL("A", "Anual");

    private final String CODIGO;
    private final String DESCRICAO;
    public static final EnumValues<PeriodoMultaEspecial, String> ENUM_VALUES = EnumUtils
            .getEnumValuesMap(PeriodoMultaEspecial.class);

    private PeriodoMultaEspecial(String codigo, String descricao) {
        this.CODIGO = codigo;
        this.DESCRICAO = descricao;
    }

    /**
     * Looks the code up in this enum's own table, so "M" gives MENSAL here while the same letter
     * gives MANHA in Periodo; what an unknown code returns depends on EnumValues.getEnum.
     */
    @JsonCreator
    public static PeriodoMultaEspecial fromValue(String codigo) {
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
