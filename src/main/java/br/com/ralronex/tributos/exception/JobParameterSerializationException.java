/*
 * Unchecked exception whose only constructor requires both a message and the underlying Throwable.
 */
package br.com.ralronex.tributos.exception;

public class JobParameterSerializationException extends RuntimeException {
    public JobParameterSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
