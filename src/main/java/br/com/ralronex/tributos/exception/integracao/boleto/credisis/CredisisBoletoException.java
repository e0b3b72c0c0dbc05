/*
 * Wraps boleto API failures as RestExceptions with a chosen HTTP status and the cause chained.
 * Communication failures map to BAD_GATEWAY (502), while send and cancel errors map to
 * INTERNAL_SERVER_ERROR (500).
 */
package br.com.ralronex.tributos.exception.integracao.boleto.credisis;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class CredisisBoletoException extends RestException {
    public CredisisBoletoException(HttpStatus httpStatus, String message, Exception exception) {
        super(httpStatus, message, exception);
    }

    /**
     * cause.getMessage() is read at once, so a null cause fails here; a null message is appended
     * as the text null.
     */
    public static CredisisBoletoException falhaComunicacao(Exception cause) {
        return new CredisisBoletoException(HttpStatus.BAD_GATEWAY,
            "Falha de comunicação com a API Credisis: " + cause.getMessage(), cause);
    }

    public static CredisisBoletoException erroInesperado(Exception cause) {
        return new CredisisBoletoException(HttpStatus.INTERNAL_SERVER_ERROR,
            "Erro ao enviar o boleto registrado para a Credisis: " + cause.getMessage(), cause);
    }

    public static CredisisBoletoException erroInesperadoCancelamento(Exception cause) {
        return new CredisisBoletoException(HttpStatus.INTERNAL_SERVER_ERROR,
            "Erro ao cancelar o boleto registrado na Credisis: " + cause.getMessage(), cause);
    }
}
