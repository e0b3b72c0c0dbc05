/*
 * REST exception pairing a caller-supplied HTTP status with a caller-supplied message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class DocumentoPessoaException extends RestException {

	public DocumentoPessoaException(HttpStatus status, String message) {
		super(status, message);
	}
}
