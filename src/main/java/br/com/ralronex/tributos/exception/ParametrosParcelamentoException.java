/*
 * REST exception that lets the throwing code choose the HTTP status as well as the message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ParametrosParcelamentoException extends RestException {

    public ParametrosParcelamentoException(HttpStatus status, String message) {
        super(status, message);
    }
}
