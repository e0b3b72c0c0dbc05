/*
 * Single-constant enum naming the origin system SIGCB, which Jackson writes as the string "SIGCB"
 * through getValue.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum SistemaOrigem implements EnumConverter<SistemaOrigem, String> {

    SIGCB("SIGCB");

    @Getter
    private final String descricao;

    /**
     * Returns descricao, which equals the constant name.
     */
    @Override
    @JsonValue
    public String getValue() {
        return descricao;
    }
}
