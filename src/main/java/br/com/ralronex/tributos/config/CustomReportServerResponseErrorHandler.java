/*
 * Handles error responses from the report server: the body is logged, then a message is taken from
 * its JSON when possible and thrown as an exception built for the response status. A body that is
 * not JSON, or has no text field erro or error, yields the generic message instead.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.exception.AiseWebServiceExceptionUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

@Slf4j
public class CustomReportServerResponseErrorHandler extends DefaultResponseErrorHandler {

    private static final String MENSAGEM_ERRO_GENERICA = "Não foi possível gerar o relatório. " +
            "Tente novamente ou contate o suporte.";

    @Override
    public void handleError(ClientHttpResponse response, HttpStatus httpStatus) throws IOException {
        // The bytes are decoded with the platform's default charset.
        String responseString = new String(getResponseBody(response));
        log.error(responseString);
        String mensagemAoOperador = MENSAGEM_ERRO_GENERICA;

        try {
            JsonNode erros = new ObjectMapper().readTree(responseString);
            // erro is checked before error; for example, a body of {"erro":"Sem dados"} makes the
            // operator message Sem dados.
            if (erros.has("erro") && erros.get("erro").isTextual()) {
                mensagemAoOperador = erros.get("erro").asText();
            } else if (erros.has("error") && erros.get("error").isTextual()) {
                mensagemAoOperador = erros.get("error").asText();
            }
        } catch (IOException e) {
            log.warn("Falha ao obter mensagem de erro!", e);
        }

        // Every path ends here, so handleError never returns normally.
        throw AiseWebServiceExceptionUtils.status(httpStatus, mensagemAoOperador);
    }
}
