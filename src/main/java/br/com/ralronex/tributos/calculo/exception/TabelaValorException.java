/*
 * Unchecked exception carrying a message and, optionally, a cause, so callers need not declare it.
 */
package br.com.ralronex.tributos.calculo.exception;

public class TabelaValorException extends RuntimeException {

    public TabelaValorException(String message) {
        super(message);
    }

    public TabelaValorException(String message, Throwable cause) {
        super(message, cause);
    }
}
