/*
 * REST exception with caller-chosen HTTP status and message. Its serialVersionUID is pinned so the
 * serialized form stays compatible across recompiles.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class CadastroMobiliarioNaoEncontradoException extends RestException {

    private static final long serialVersionUID = -1509711213194609568L;

    public CadastroMobiliarioNaoEncontradoException(HttpStatus status, String message) {
        super(status, message);
    }
}
