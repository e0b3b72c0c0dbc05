/*
 * Signals a failed authentication with the Sicoob boleto integration as a RestException carrying
 * an HTTP status and a message, optionally wrapping the exception that caused it.
 */
package br.com.ralronex.tributos.exception.integracao.boleto.sicoob;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class AutenticacaoSicoobException extends RestException {
    public AutenticacaoSicoobException(HttpStatus status, String message, Exception e) {
        super(status, message, e);
    }

    public AutenticacaoSicoobException(HttpStatus status, String message) {
        super(status, message);
    }
}
