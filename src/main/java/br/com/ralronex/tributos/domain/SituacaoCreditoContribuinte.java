/*
 * Uses the description text itself as the JSON form of a taxpayer credit state, with an unknown
 * text read back as ABERTO.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum SituacaoCreditoContribuinte {

    ABERTO("Aberto"),
    ESTORNADO("Estornado"),
    DEVOLVIDO("Devolvido"),
    UNIFICADO("Estornado/Unificado");

    private final String descricao;

    SituacaoCreditoContribuinte(String descricao) {
        this.descricao = descricao;
    }

    @JsonValue
    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Descriptions must match exactly, and any unmatched text, null included, falls back to
     * ABERTO. For example, "Estornado/Unificado" gives UNIFICADO, but "UNIFICADO" gives ABERTO.
     */
    @JsonCreator
    public static SituacaoCreditoContribuinte fromValue(String descricao) {
        return Stream.of(values())
                .filter(t -> t.getDescricao().equals(descricao))
                .findFirst()
                .orElse(ABERTO);
    }
}
