/*
 * REST exception that keeps the originating Exception as cause, along with a caller-chosen HTTP
 * status and message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class GeraBloquetoException extends RestException {

	public GeraBloquetoException(HttpStatus httpStatus, String message, Exception e) {
		super(httpStatus, message, e);
	}

}
