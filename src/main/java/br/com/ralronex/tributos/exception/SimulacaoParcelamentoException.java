/*
 * REST exception taking a status and message. The serialVersionUID is pinned so serialized
 * instances stay compatible between builds.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class SimulacaoParcelamentoException extends RestException {

    private static final long serialVersionUID = 7748310350859979839L;

    public SimulacaoParcelamentoException(HttpStatus status, String message) {
        super(status, message);
    }
}
