/*
 * Lists three ways of setting the due date of a grouped debt, each with a one-letter code and a
 * display text. Jackson writes a constant as its code through getValue and reads a code back
 * through fromValue, which queries the shared ENUM_VALUES table.
 */
package br.com.ralronex.tributos.enums.livrodividaativa;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum TipoVencimentoDebitoEnglobado implements EnumConverter<TipoVencimentoDebitoEnglobado, String> {

    PRIMEIRA_PARCELA("P", "Primeira parcela"),
    COTA_UNICA("C", "Cota única"),
    DATA_ESPECIFICA("E", "Data de correção");

    public static final EnumValues<TipoVencimentoDebitoEnglobado, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoVencimentoDebitoEnglobado.class);

    @Getter
    private final String codigo;

    @Getter
    private final String descricao;

    /**
     * Jackson calls this when reading JSON, so the string "P" in a payload becomes
     * PRIMEIRA_PARCELA.
     */
    @JsonCreator
    public static TipoVencimentoDebitoEnglobado fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * Writing uses codigo, so COTA_UNICA is sent as "C" and comes back through fromValue.
     */
    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }
}
