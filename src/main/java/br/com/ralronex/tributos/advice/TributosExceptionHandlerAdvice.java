/*
 * Turns two of the module's exceptions into JSON error bodies. Each handler returns a map with a
 * fixed type code and the exception message, which Spring writes out with the status set by
 * @ResponseStatus.
 */
package br.com.ralronex.tributos.advice;

import br.com.ralronex.tributos.exception.DebitoPendenteAvisoException;
import br.com.ralronex.tributos.exception.TokenImpressaoInvalidoException;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class TributosExceptionHandlerAdvice {

    @ExceptionHandler(DebitoPendenteAvisoException.class)
    @ResponseStatus(HttpStatus.UNPROCESSABLE_ENTITY)
    public Map<String, String> handleDebitoPendenteAviso(DebitoPendenteAvisoException ex) {
        // Map.of rejects null values, so an exception created without a message makes this handler
        // throw instead of building the body.
        return Map.of(
                "type", "DEBITO_PENDENTE_AVISO",
                "message", ex.getMessage()
        );
    }

    /**
     * Answers 403 Forbidden, so a client can tell an invalid print token from the 422 pending-debt
     * warning by status alone.
     */
    @ExceptionHandler(TokenImpressaoInvalidoException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public Map<String, String> handleTokenImpressaoInvalido(TokenImpressaoInvalidoException ex) {
        return Map.of(
                "type", "TOKEN_IMPRESSAO_INVALIDO",
                "message", ex.getMessage()
        );
    }
}
