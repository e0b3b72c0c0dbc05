/*
 * REST exception that wraps the originating Exception as its cause, with caller-chosen HTTP status
 * and message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class RelatorioGenericoException extends RestException {

    public RelatorioGenericoException(HttpStatus httpStatus, String message, Exception e) {
        super(httpStatus, message, e);
    }

}
