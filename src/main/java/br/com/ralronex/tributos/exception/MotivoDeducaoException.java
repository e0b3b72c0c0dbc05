/*
 * REST exception whose HTTP status and message are both provided by the caller.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class MotivoDeducaoException extends RestException {

	public MotivoDeducaoException(HttpStatus status, String message) {
		super(status, message);
	}

}
