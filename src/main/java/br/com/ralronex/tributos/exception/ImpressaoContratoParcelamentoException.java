/*
 * REST exception that records the causing Exception alongside a caller-supplied HTTP status and
 * message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ImpressaoContratoParcelamentoException extends RestException{

    public ImpressaoContratoParcelamentoException(HttpStatus httpStatus, String message, Exception e) {
        super(httpStatus, message, e);
    }
}
