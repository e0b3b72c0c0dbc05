/*
 * Lists the reference dates and index modes a correction can be based on, each with a one-letter
 * code and a label. Lombok's @AllArgsConstructor supplies the enum constructor that stores both.
 * Jackson writes a constant as its code and reads it back through fromValue.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoCorrecao implements EnumConverter<TipoCorrecao, String> {

    DATA_VENCIMENTO("V", "Data de Vencimento"),
    DATA_LANCAMENTO("L", "Data de Lançamento"),
    DATA_CORRECAO("C", "Data de correção"),
    INDICE_MENSAL_ACUMULADO("I", "Índice Mensal Acumulado"),
    INDICE_MENSAL_INCOMPLETO("M", "Índice Mensal Incompleto (A partir do 1º dia)");

    private final String codigo;
    private final String descricao;

    /**
     * The map is built after all five constants exist, and their codes are all distinct, so each
     * code maps to one constant.
     */
    public static final EnumValues<TipoCorrecao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoCorrecao.class);

    @JsonCreator
    public static TipoCorrecao fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }
}
