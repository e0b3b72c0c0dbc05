/*
 * REST exception that lets the caller pick both the HTTP status and the message text.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class CadastroImobiliarioDTOException extends RestException {

	public CadastroImobiliarioDTOException(HttpStatus status, String message) {
		super(status, message);
	}

}
