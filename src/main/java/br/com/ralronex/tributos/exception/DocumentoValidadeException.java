/*
 * REST exception that lets the throwing code set both the HTTP status and the message.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class DocumentoValidadeException extends RestException {

    public DocumentoValidadeException(HttpStatus status, String message) {
        super(status, message);
    }
}
