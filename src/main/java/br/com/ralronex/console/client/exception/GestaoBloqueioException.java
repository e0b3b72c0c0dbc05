/*
 * Unchecked exception carrying only a message; if it escapes a Spring MVC handler, the response
 * status becomes 451.
 */
package br.com.ralronex.console.client.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS)
public class GestaoBloqueioException extends RuntimeException {

    public GestaoBloqueioException(String mensagem) {
        super(mensagem);
    }
}
