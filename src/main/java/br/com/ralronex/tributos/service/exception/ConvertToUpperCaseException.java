/*
 * Unchecked exception that wraps the cause of a failed upper-case conversion together with a
 * message.
 */
package br.com.ralronex.tributos.service.exception;

public class ConvertToUpperCaseException extends RuntimeException {

    private static final long serialVersionUID = 1699772963290161344L;

    public ConvertToUpperCaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
