/*
 * Unchecked exception whose only constructor takes a message and the causing Throwable.
 */
package br.com.ralronex.tributos.exception;

public class PaginationException extends RuntimeException {

    public PaginationException(String message, Throwable cause) {
        super(message, cause);
    }
}
