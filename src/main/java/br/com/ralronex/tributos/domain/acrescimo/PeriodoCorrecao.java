/*
 * Lists the period of a correction index by a one-letter code, written through getValue and parsed
 * through fromValue. IndiceCorrecao matches MENSAL and ANUAL values by year and month only, and
 * DIARIO values by exact date. Under MENSAL, a value dated the 1st answers a lookup for the 15th
 * of that month.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

@Getter
public enum PeriodoCorrecao implements EnumConverter<PeriodoCorrecao, String> {

    DIARIO("D", "Diário"),
    MENSAL("M", "Mensal"),
    ANUAL("A", "Anual");

    private final String codigo;
    private final String descricao;

    PeriodoCorrecao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public static final EnumValues<PeriodoCorrecao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(PeriodoCorrecao.class);

    @JsonCreator
    public static PeriodoCorrecao fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }
}
