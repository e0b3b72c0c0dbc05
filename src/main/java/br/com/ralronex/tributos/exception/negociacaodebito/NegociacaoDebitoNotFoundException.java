/*
 * Reports a missing debt negotiation as an HTTP 404 RestException whose message embeds the id that
 * was looked up; a null id is printed as null.
 */
package br.com.ralronex.tributos.exception.negociacaodebito;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class NegociacaoDebitoNotFoundException extends RestException {
    
    public NegociacaoDebitoNotFoundException(Long id) {
        super(HttpStatus.NOT_FOUND, String.format("Não foi possível encontrar a negociação com id %d", id));
    }

}
