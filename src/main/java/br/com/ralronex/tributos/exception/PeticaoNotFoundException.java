/*
 * REST exception always sent as HTTP 404 NOT_FOUND, with a caller-supplied message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class PeticaoNotFoundException extends RestException {

	public PeticaoNotFoundException(String message) {
		super(HttpStatus.NOT_FOUND, message);
	}
}
