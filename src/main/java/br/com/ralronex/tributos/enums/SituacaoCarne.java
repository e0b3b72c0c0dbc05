/*
 * Payment-book states with integer codes 0 to 2. fromValue resolves a code by scanning values()
 * rather than through a lookup map, and the constructor and getters are written out by hand.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum SituacaoCarne implements EnumConverter<SituacaoCarne, Integer> {
    ENTREGUE(0, "Entregue"),
    DEVOLVIDO(1, "Devolvido"),
    CANCELADO(2, "Cancelado");

    private final Integer codigo;
    private final String descricao;

    SituacaoCarne(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Returns null when nothing matches, including for a null argument, since
     * getCodigo().equals(null) is false for every constant. For example, 1 gives DEVOLVIDO and 5
     * gives null.
     */
    @JsonCreator
    public static SituacaoCarne fromValue(Integer codigo) {
        return Arrays.stream(SituacaoCarne.values())
                .filter(situacao -> situacao.getCodigo().equals(codigo))
                .findFirst()
                .orElse(null);
    }

    @JsonValue
    public Integer getCodigo() {
        return codigo;
    }

    @Override
    public Integer getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
