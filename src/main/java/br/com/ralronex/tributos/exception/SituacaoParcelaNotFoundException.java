/*
 * REST exception whose HTTP status is passed in by the caller, not fixed to 404.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class SituacaoParcelaNotFoundException extends RestException {

	public SituacaoParcelaNotFoundException(HttpStatus status, String message) {
		super(status, message);
	}
}
