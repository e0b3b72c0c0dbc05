/*
 * Holds static checks on documents returned by a web service. Each check logs its input at debug
 * level and throws an exception built by AiseWebServiceExceptionUtils when the check fails; the
 * private constructor prevents instances.
 */
package br.com.ralronex.tributos.ws.util;

import br.com.ralronex.tributos.exception.AiseWebServiceExceptionUtils;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public final class AiseWebServiceHandler {

    private static final Logger LOG = LoggerFactory.getLogger(AiseWebServiceHandler.class);
    /**
     * A document code of 0 marks a document that was not generated.
     */
    private static final Long DOCUMENTO_NAO_GERADO = 0L;


    private AiseWebServiceHandler() {}

    public static void checkDocumento(final Long documento, final String retorno) {
        LOG.debug("Verificando se documento foi gerado, código documento: {}, retorno {}", documento, retorno);
        // A null documento throws NullPointerException here rather than the not-found error.
        if (documento.equals(DOCUMENTO_NAO_GERADO)) {
            throw AiseWebServiceExceptionUtils.notFound(retorno);
        }
    }

    public static void checkDataValidadeDocumento(final LocalDate dataValidade) {
        LOG.debug("Verificando data de validade do documento, data recebida {}", dataValidade);
        // A validity date of today passes; only strictly earlier dates, judged by the system
        // clock, are rejected.
        if (dataValidade.isBefore(LocalDate.now())) {
            throw AiseWebServiceExceptionUtils.status(HttpStatus.NOT_FOUND, "O Documento não pode ser emitido, pois está com a data de validade expirada.");
        }
    }
}
