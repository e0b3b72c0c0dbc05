/*
 * REST-aware exception for debt access; the id-only constructor fixes HTTP 404 NOT_FOUND and
 * formats the debt id into the not-found message.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class PermissaoDividaException extends RestException {
    private static final String DIVIDA_NOT_FOUND = "Dívida %d não encontrado.";

    public PermissaoDividaException(HttpStatus status, String message) {
        super(status, message);
    }

    public PermissaoDividaException(Long id){
        this(HttpStatus.NOT_FOUND, String.format(DIVIDA_NOT_FOUND, id));
    }
}
