/*
 * REST exception with caller-chosen HTTP status and message. A fixed serialVersionUID keeps its
 * serialized form stable across recompiles.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class TipoRequerimentoPorAssuntoException extends RestException {

	private static final long serialVersionUID = 6086316210807054972L;

	public TipoRequerimentoPorAssuntoException(HttpStatus status, String message) {
		super(status, message);
	}
}
