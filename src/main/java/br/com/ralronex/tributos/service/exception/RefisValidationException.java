/*
 * REST-aware validation error that always maps to HTTP 400 BAD_REQUEST with the given message.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class RefisValidationException extends RestException {

    public RefisValidationException(String message) {
        super(HttpStatus.BAD_REQUEST, message);
    }

}
