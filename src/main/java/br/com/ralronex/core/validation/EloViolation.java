/*
 * Mutable carrier for one problem, filled by EloValidatorExecutor through the four-argument
 * constructor and written as JSON for the client; the no-argument constructor and setters let
 * Jackson read it back, ignoring unknown properties.
 */
package br.com.ralronex.core.validation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One validation problem reported to the user: the message, optionally a suggestion to fix it,
 * and, for a field problem, the field path, its caption and the validated class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EloViolation {

    private String message;

    private String suggestion;

    private String caption;

    private String field;

    /**
     * Left out of JSON, so a violation read back from JSON always has a null root class.
     */
    @JsonIgnore
    private Class<?> rootClass;

    public EloViolation() {
    }

    public EloViolation(String message) {
        this.message = message;
    }

    public EloViolation(String message, String suggestion) {
        this.message = message;
        this.suggestion = suggestion;
    }

    /**
     * For a field error the caption is the field's metamodel caption, or the path itself when none
     * is found; for an object-level custom error the field is null and the caption carries the
     * error code.
     */
    public EloViolation(String message, String caption, String field, Class<?> rootClass) {
        this.message = message;
        this.caption = caption;
        this.field = field;
        this.rootClass = rootClass;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Class<?> getRootClass() {
        return rootClass;
    }

    public void setRootClass(Class<?> rootClass) {
        this.rootClass = rootClass;
    }

    @Override
    public String toString() {
        // A field problem prints as path and message, e.g. field "endereco.cep" with message
        // "inválido" gives "endereco.cep: inválido"; without a field only the message shows, and a
        // null message prints as "null".
        return field == null ? String.valueOf(message) : field + ": " + message;
    }
}
