/*
 * Tells a plain installment plan apart from a re-installment by a one-letter String code, which
 * JSON reads and writes through fromValue and getValue.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

/**
 * Lombok generates getCodigo and getDescricao; getCodigo and getValue return the same letter.
 */
@Getter
public enum TipoParcelamento implements EnumConverter<TipoParcelamento, String> {

    REPARCELAMENTO("R", "Reparcelamento"),
    PARCELAMENTO("P", "Parcelamento");

    private final String codigo;
    private final String descricao;

    public static final EnumValues<TipoParcelamento, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoParcelamento.class);

    TipoParcelamento(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoParcelamento fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * The value written out is the code, for example P for PARCELAMENTO, not the constant name.
     */
    @JsonValue
    @Override
    public String getValue() {
        return codigo;
    }
}
