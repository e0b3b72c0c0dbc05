/*
 * Enumerates the system types, each carried as a one-letter code that is also its JSON form, with
 * lookup from that code through a shared value map.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoSistema implements EnumConverter<TipoSistema, String> {

    SMT("S", ""),
    AISE("A", "AISE");

    private final String codigo;
    private final String descricao;

    /**
     * Declared after the constants, so the map is built once all of them exist.
     */
    public static final EnumValues<TipoSistema, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoSistema.class);

    TipoSistema(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson calls this to turn a JSON code such as "A" back into a constant, resolved through
     * ENUM_VALUES.
     */
    @JsonCreator
    public static TipoSistema fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }


    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
