/*
 * REST exception with caller-chosen HTTP status and message. Its fixed serialVersionUID keeps
 * serialized instances readable across recompiles.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ProprietarioPrincipalItbiException extends RestException {

    private static final long serialVersionUID = 6732230793389173482L;

    public ProprietarioPrincipalItbiException(HttpStatus status, String message) {
        super(status, message);
    }
}
