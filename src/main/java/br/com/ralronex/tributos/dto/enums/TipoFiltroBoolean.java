/*
 * Three-state filter choice of all, yes or no, serialized to JSON as a one-letter code and paired
 * with a display description.
 */
package br.com.ralronex.tributos.dto.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum TipoFiltroBoolean {
    TODOS ("T", "Todos"),
    SIM ("S", "Sim"),
    NAO ("N", "Não");

    private final String codigo;
    private final String descricao;

    TipoFiltroBoolean(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Matches the code exactly, so "S" gives SIM, while lowercase "s", the description "Sim", or
     * null throw RecordNotFoundException.
     */
    @JsonCreator
    public static TipoFiltroBoolean fromValue(String value) {
        return Stream.of(TipoFiltroBoolean.values())
                .filter(t -> t.getValue().equals(value))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(
                        String.format("O TipoFiltroBoolean '%s' não existe.", value)));
    }

    @JsonValue
    public String getValue() {
        return this.codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
