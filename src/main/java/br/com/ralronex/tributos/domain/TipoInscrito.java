/*
 * Converts the inscribed flag between the enum and the Long 0 or 1 that Jackson reads and writes.
 * DEFAULT carries null and is the fallback for any value that matches no constant.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum  TipoInscrito {
    DEFAULT(null),
    NAO_INSCRITO(0L),
    INSCRITO(1L);

    private final Long value;

    TipoInscrito(Long value) {
        this.value = value;
    }

    @JsonValue
    public Long getValue() {
        return value;
    }

    @JsonCreator
    public static TipoInscrito fromValue(Long value) {
        // Scans the constants in declaration order and compares with reference ==. A null argument
        // therefore matches DEFAULT, which comes first, and any other unmatched value also falls
        // through to DEFAULT.
        return Stream.of(values()).
                filter(t -> t.getValue() == value).
                findFirst().orElse(DEFAULT);
    }
}
