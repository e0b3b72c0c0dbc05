package br.com.ralronex.core.enumerable;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of a coded enum as served to selection fields: the constant (written in JSON as its
 * code), its code and its description.
 */
@Getter
@Setter
public class EnumValue<E extends Enum<E> & EnumConverter<E, V>, V> {

    private E value;

    private V codigo;

    private String descricao;

    public EnumValue() {
    }

    public EnumValue(E value, V codigo, String descricao) {
        this.value = value;
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public static <E extends Enum<E> & EnumConverter<E, V>, V> EnumValue<E, V> of(E constant) {
        return new EnumValue<>(constant, constant.getValue(), constant.getDescricao());
    }
}
