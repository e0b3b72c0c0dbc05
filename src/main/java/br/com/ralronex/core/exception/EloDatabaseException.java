package br.com.ralronex.core.exception;

/**
 * A database failure translated by {@link ExceptionTranslation} into a message the user can read
 * (constraint violations, data access errors); the original exception is the cause.
 */
public class EloDatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EloDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
