/*
 * Turns an error response from a web service into an exception for its status, with a message
 * taken from the JSON body. It tries a fixed list of fields and keeps the raw body when none
 * matches or the body is not JSON. A 401 hides the detail from the caller, logging it instead.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.exception.AiseWebServiceExceptionUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

public class CustomResponseErrorHandler extends DefaultResponseErrorHandler {

    private static final Logger LOG = LoggerFactory.getLogger(CustomResponseErrorHandler.class);

    @Override
    public void handleError(ClientHttpResponse response, HttpStatus httpStatus) throws IOException {

        // The bytes are decoded with the platform's default charset.
        String responseString = new String(getResponseBody(response));

        try {

            // Fields are tried in order, and the first match wins. mensagem and message are used
            // only without codigo or code; for example, {"mensagem":"X","codigo":"1"} falls
            // through to later fields and, if none matches, the raw JSON stays as the message.
            JsonNode erros = new ObjectMapper().readTree(responseString);
            if (erros.has("mensagem") && erros.get("mensagem").isTextual() && !erros.has("codigo")) {
                responseString = erros.get("mensagem").asText();
            } else if (erros.has("message") && erros.get("message").isTextual() && !erros.has("code")) {
                responseString = erros.get("message").asText();
            } else if (erros.has("error_description") && erros.get("error_description").isTextual()) {
                responseString = erros.get("error_description").asText();
            } else if (erros.has("erro") && erros.get("erro").isTextual()) {
                responseString = erros.get("erro").asText();
            } else if (erros.has("error") && erros.get("error").isTextual() && !erros.has("code")) {
                responseString = erros.get("error").asText();
            }

        } catch (IOException e) {
            LOG.warn("Falha ao obter mensagem de erro!", e);
        }

        // For 401 the extracted message is only logged, and the caller gets a fixed
        // unavailable-service message.
        if (HttpStatus.UNAUTHORIZED.equals(httpStatus)) {
            LOG.error("Falha na autenticação do webservice: {}", responseString);
            throw  AiseWebServiceExceptionUtils.status(HttpStatus.UNAUTHORIZED, "O serviço está indisponível no momento.");
        }

        throw  AiseWebServiceExceptionUtils.status(httpStatus, responseString);
    }


}
