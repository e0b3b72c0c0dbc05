/*
 * REST exception taking an HTTP status and message. A fixed serialVersionUID keeps the serialized
 * form compatible when the class is recompiled.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class ImpressaoBoletoParcelamentoException extends RestException{

    private static final long serialVersionUID = 4827285506352686719L;

    public ImpressaoBoletoParcelamentoException(HttpStatus status, String mensagem) {
        super(status, mensagem);
    }
}
