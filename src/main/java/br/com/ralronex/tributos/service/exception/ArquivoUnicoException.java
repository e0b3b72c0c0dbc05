/*
 * Passes an HTTP status, message and cause straight to RestException, so each caller chooses the
 * status this failure reports.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ArquivoUnicoException extends RestException {
    public ArquivoUnicoException(final HttpStatus httpStatus, final String message, final Exception e) {
        super(httpStatus, message, e);
    }
}
