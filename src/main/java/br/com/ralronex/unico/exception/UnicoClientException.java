package br.com.ralronex.unico.exception;

/**
 * A call to the Único API failed or its answer could not be used.
 */
public class UnicoClientException extends RuntimeException {

    public UnicoClientException(String message) {
        super(message);
    }

    public UnicoClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
