/*
 * REST exception wrapping an underlying Exception together with its HTTP status and message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class GeraCarneException extends RestException {

	public GeraCarneException(HttpStatus httpStatus, String message, Exception e) {
		super(httpStatus, message, e);
	}

}
