/*
 * Wraps authentication failures in a RestException that carries an HTTP status, with an optional
 * chained cause.
 */
package br.com.ralronex.tributos.exception.integracao.boleto.cef;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class AutenticacaoCefException extends RestException {
    public AutenticacaoCefException(HttpStatus httpStatus, String message, Exception exception) {
        super(httpStatus, message, exception);
    }
    public AutenticacaoCefException(HttpStatus httpStatus, String message) {
        super(httpStatus,message);
    }
}
