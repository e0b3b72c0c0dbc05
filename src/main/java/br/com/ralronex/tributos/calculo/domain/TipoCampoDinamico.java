/*
 * Kinds of dynamic field, each identified by a lowercase description that JSON deserialization
 * maps back to its constant.
 */
package br.com.ralronex.tributos.calculo.domain;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;

public enum TipoCampoDinamico {
    CADASTRO("cadastro"),
    SEGMENTO("segmento"),
    TESTADA("testada");

    private final String descricao;

    TipoCampoDinamico(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    @JsonCreator
    public static TipoCampoDinamico fromValue(String value) {
        return Arrays.stream(TipoCampoDinamico.values())
            .filter(v -> v.getDescricao().equals(value))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException(String.format("Tipo campo dinâmico com descrição %s não existe.", value)));
    }

}
