/*
 * REST-aware exception for a missing document; the id-only constructor fixes the HTTP status to
 * 404 NOT_FOUND and fills the id into the not-found template.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class DocumentoNotFoundException extends RestException {

    private static final String DOCUMENTO_NOT_FOUND = "Documento %d não encontrado.";
    
    public DocumentoNotFoundException(HttpStatus status, String message) {
        super(status, message);
    }

    public DocumentoNotFoundException(Long id){
        this(HttpStatus.NOT_FOUND, String.format(DOCUMENTO_NOT_FOUND, id));
    }

}
