package br.com.ralronex.tributos.calculo.exception;

/**
 * Failure while parsing, compiling or running a tax calculation script, or while gathering the
 * data it needs; also thrown by the generated calculation code.
 */
public class CalculoException extends RuntimeException {

    public CalculoException(String message) {
        super(message);
    }

    public CalculoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CalculoException(Throwable cause) {
        super(cause);
    }
}
