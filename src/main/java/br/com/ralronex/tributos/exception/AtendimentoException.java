/*
 * REST exception whose HTTP status and message are both given by the throwing caller.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class AtendimentoException extends RestException {

    public AtendimentoException(HttpStatus status, String message) {
        super(status, message);
    }
}
