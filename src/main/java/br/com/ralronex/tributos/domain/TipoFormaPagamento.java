/*
 * Lists the ways a debt may be paid, each with a one-character string code and a display label.
 * Jackson writes and reads a constant as that code.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoFormaPagamento implements EnumConverter<TipoFormaPagamento, String> {

    PARCELADO("P", "Parcelado"),
    COTA_UNICA("U", "Cota única"),
    RESTANTE("R", "Restante"),
    /**
     * TRES_PARCELAS uses the digit "3" as its code. Codes are strings, so fromValue must be given
     * "3", not a number.
     */
    TRES_PARCELAS("3", "3 parcelas"),
    REFIS("F", "REFIS");

    public static final EnumValues<TipoFormaPagamento, String> ENUM_VALUES;

    static {
        ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoFormaPagamento.class);
    }

    private final String codigo;
    private final String descricao;

    TipoFormaPagamento(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoFormaPagamento fromValue(String codigo) {
        // Resolves through the ENUM_VALUES map built in the static block, which runs after all
        // five constants exist.
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public String getValue() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }
}
