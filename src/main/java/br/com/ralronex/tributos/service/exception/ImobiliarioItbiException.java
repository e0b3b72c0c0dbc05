/*
 * REST-aware exception for ITBI real-estate operations; the caller chooses both the HTTP status
 * and the description, which go straight to RestException.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ImobiliarioItbiException extends RestException {

    private static final long serialVersionUID = -6047866079290604367L;

    public ImobiliarioItbiException(HttpStatus status, String descricao) {
        super(status, descricao);
    }
}
