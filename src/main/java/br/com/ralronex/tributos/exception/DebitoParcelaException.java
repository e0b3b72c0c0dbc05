/*
 * REST exception carrying a caller-chosen HTTP status together with its message text.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class DebitoParcelaException extends RestException {

	public DebitoParcelaException(HttpStatus status, String message) {
		super(status, message);
	}

}
