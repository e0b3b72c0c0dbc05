/*
 * REST exception whose HTTP status and message are both supplied at the throw site.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class DebitoIsencaoException extends RestException {

	public DebitoIsencaoException(HttpStatus status, String message) {
		super(status, message);
	}

}
