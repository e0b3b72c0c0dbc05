/*
 * REST-aware exception with a caller-chosen HTTP status and message; the three-argument
 * constructor also passes the originating exception on to RestException.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class LaudoMaringaException extends RestException {

    public LaudoMaringaException(HttpStatus httpStatus, String string) {
        super(httpStatus, string);
    }

    public LaudoMaringaException(HttpStatus httpStatus, String string, Exception e) {
        super(httpStatus, string, e);
    }
}
