/*
 * Unchecked exception with a message-only constructor and one that also keeps the causing
 * Throwable.
 */
package br.com.ralronex.tributos.exception;

public class AtualizacaoMonetariaException extends RuntimeException {

    public AtualizacaoMonetariaException(String mensagem) {
        super(mensagem);
    }

    public AtualizacaoMonetariaException(String message, Throwable ex) {
        super(message, ex);
    }

}
