/*
 * REST exception for a missing report file that always carries HTTP 404 NOT_FOUND.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ArquivoJasperNotFoundException extends RestException {
	public ArquivoJasperNotFoundException(String message) {
		super(HttpStatus.NOT_FOUND, message);
	}
}
