package br.com.ralronex.core.exception;

/**
 * A JSON message could not be read or written.
 */
public class JsonFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
