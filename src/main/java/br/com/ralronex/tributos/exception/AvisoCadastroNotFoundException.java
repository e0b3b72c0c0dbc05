/*
 * REST exception fixed to HTTP 404 NOT_FOUND; only the message differs between uses.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class AvisoCadastroNotFoundException extends RestException {
	
	public AvisoCadastroNotFoundException(String message) {
		super(HttpStatus.NOT_FOUND, message);
	}
	

}
