/*
 * RSQL comparison operators keyed by their literal token. fromValue maps a parsed token back to
 * its constant.
 */
package br.com.ralronex.tributos.enums;

import java.util.Arrays;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum OperadorRsqlEnum {
    EQUAL("=="),
    NOT_EQUAL("!="),
    GREATER_THAN("=gt="),
    LESS_THAN("=lt="),
    GREATER_THAN_OR_EQUAL("=ge="),
    LESS_THAN_OR_EQUAL("=le="),
    IN("=in="),
    OUT("=out=");

    @Getter
    private final String value;

    /**
     * The match is an exact, case-sensitive linear scan: "=ge=" gives GREATER_THAN, while "=GE="
     * or null throws IllegalArgumentException.
     */
    public static OperadorRsqlEnum fromValue(String value) {
        return Arrays.stream(OperadorRsqlEnum.values()).filter(v -> v.getValue().equals(value)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Operador de filtragem do Rsql não suportado: " + value));
    }
}
