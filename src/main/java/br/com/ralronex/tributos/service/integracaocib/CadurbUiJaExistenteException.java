/*
 * HTTP 409 Conflict for a CADURB unit that already exists; the integration service catches it and
 * fetches the existing unit instead.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class CadurbUiJaExistenteException extends RestException {

    public CadurbUiJaExistenteException(final String message, final Throwable throwable) {
        super(HttpStatus.CONFLICT, message, throwable);
    }

}
