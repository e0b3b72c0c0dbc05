/*
 * Maps each patch operation to its lower-case JSON name. Jackson writes the name through getValue
 * and reads it back through fromValue.
 */
package br.com.ralronex.core.json.update;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Operations of a JSON Patch (RFC 6902), written in JSON in lower case ({@code "add"}, ...).
 */
public enum JsonUpdateOperation {
    ADD("add"),
    REMOVE("remove"),
    REPLACE("replace"),
    MOVE("move"),
    COPY("copy"),
    TEST("test");

    private final String value;

    JsonUpdateOperation(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @JsonCreator
    public static JsonUpdateOperation fromValue(String value) {
        for (JsonUpdateOperation operation : values()) {
            // Matching ignores case and also accepts the constant name, so "add", "ADD" and "Add"
            // all give ADD. A null value matches nothing and is rejected below.
            if (operation.value.equalsIgnoreCase(value) || operation.name().equalsIgnoreCase(value)) {
                return operation;
            }
        }
        throw new IllegalArgumentException("Operação de atualização desconhecida: " + value);
    }
}
