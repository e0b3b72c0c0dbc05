/*
 * REST exception with caller-chosen status and message. Its serialVersionUID is pinned for stable
 * serialization across builds.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class GeracaoParcelamentoException extends RestException {

    private static final long serialVersionUID = 2459653816477628742L;

    public GeracaoParcelamentoException(HttpStatus status, String message) {
        super(status, message);
   }
}
