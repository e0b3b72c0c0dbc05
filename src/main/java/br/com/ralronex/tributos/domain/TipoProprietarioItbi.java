/*
 * Lists the roles a party can hold in an ITBI record: buyer, seller, consenting party and current
 * owner, each with a one-letter code. Jackson uses the code, and fromValue resolves it through a
 * lookup table.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoProprietarioItbi implements EnumConverter<TipoProprietarioItbi, String> {

    COMPRADOR("C", "Comprador"),
    VENDEDOR("V", "Vendedor"),
    ANUENTE("A", "Anuente"),
    /**
     * ATUAL uses "T" because ANUENTE already holds "A". Each code must stay unique for the lookup
     * to pick a single constant.
     */
    ATUAL("T", "Proprietário Atual");

    public static final EnumValues<TipoProprietarioItbi, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoProprietarioItbi.class);
    private final String codigo;
    private final String descricao;

    TipoProprietarioItbi(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoProprietarioItbi fromValue(String codigo) {
        // For example, "T" yields ATUAL, not ANUENTE. Unknown codes go to getEnum's own handling.
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
