/*
 * REST exception whose HTTP status and message are both chosen by the caller.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class DocumentoFinalidadeException extends RestException {

	public DocumentoFinalidadeException(HttpStatus status, String message) {
		super(status, message);
	}
}
