/*
 * Condominium types with one-letter codes H, V and O. They are serialized as that letter, resolved
 * through a shared EnumValues table, and tested with boolean helpers that compare this constant's
 * code with the code of a fixed constant.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoCondominio implements EnumConverter<TipoCondominio, String> {
    HORIZONTAL("H", "Horizontal"),
    VERTICAL("V", "Vertical"),
    OUTROS("O", "Outros");

    private final String codigo;
    private final String descricao;
    /**
     * Built after the constants despite its position in the source, because it is static and the
     * constants are created first.
     */
    public static final EnumValues<TipoCondominio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoCondominio.class);
    TipoCondominio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoCondominio fromValue(String codigo) {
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

    /**
     * The helpers return boxed Boolean values. Because the three codes are distinct, each test is
     * true for exactly one constant.
     */
    public Boolean isHorizontal() {
        return codigo.equals(HORIZONTAL.codigo);
    }

    public Boolean isVertical() {
        return codigo.equals(VERTICAL.codigo);
    }

    public Boolean isOutros() {
        return codigo.equals(OUTROS.codigo);
    }

    /**
     * True for HORIZONTAL and VERTICAL and false only for OUTROS.
     */
    public Boolean isVerticalOrHorizontal() {
        return isVertical() || isHorizontal();
    }

}
