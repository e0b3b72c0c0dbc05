/*
 * Unchecked exception built from a message alone, with no wrapped cause.
 */
package br.com.ralronex.tributos.exception;

public class DebitoPendenteAvisoException extends RuntimeException {

    public DebitoPendenteAvisoException(String mensagem) {
        super(mensagem);
    }
}
