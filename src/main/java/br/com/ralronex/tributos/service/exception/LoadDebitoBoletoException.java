/*
 * Unchecked exception carrying a caller-supplied message, with no template or factory.
 */
package br.com.ralronex.tributos.service.exception;

public class LoadDebitoBoletoException extends RuntimeException{

    public LoadDebitoBoletoException(String string) {
        super(string);
    }
}
