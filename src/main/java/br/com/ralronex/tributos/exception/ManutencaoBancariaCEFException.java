/*
 * REST exception that carries the triggering Exception as cause, plus a caller-chosen HTTP status
 * and message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ManutencaoBancariaCEFException extends RestException {

	public ManutencaoBancariaCEFException(HttpStatus httpStatus, String message, Exception e) {
		super(httpStatus, message, e);
	}

}
