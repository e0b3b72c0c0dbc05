/*
 * REST exception hard-wired to HTTP 404 NOT_FOUND, so callers supply only the message text.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class SolicitacaoAprovacaoNotFoundException extends RestException {


    public SolicitacaoAprovacaoNotFoundException(String message) {
        super(HttpStatus.NOT_FOUND, message);
    }


}
