/*
 * Maps each kind of report SQL to a one-letter code and back, and serializes every constant as its
 * letter.
 */
package br.com.ralronex.tributos.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoSqlRelatorio {

    PRINCIPAL("S"),
    SUBRELATORIO("N"),
    PARAMETRO("P"),
    FUNCAO("F");

    private final String codigo;

    TipoSqlRelatorio(String codigo) {
        this.codigo = codigo;
    }

    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    @JsonCreator
    public static TipoSqlRelatorio fromCodigo(String value) {
        // Matches case-insensitively, so "s" and "S" both give PRINCIPAL; an unknown or null code
        // falls through to the IllegalArgumentException.
        for (TipoSqlRelatorio tipo : TipoSqlRelatorio.values()) {
            if (tipo.getCodigo().equalsIgnoreCase(value)) {
                return tipo;
            }
        }
        throw new IllegalArgumentException("TipoSql inválido com código " + value);
    }
}
