/*
 * Turns error responses from the console services into exceptions and drops the cached Keycloak
 * token after a 401. RestTemplate first asks hasError, which invalidates the token and then
 * applies the default 4xx/5xx rule; when that reports an error, the inherited handling delegates
 * to the status-aware handleError here. A 451 body is mapped straight to a
 * GestaoBloqueioException; every other error status is parsed as an ErrorMessage and rethrown as
 * IllegalArgumentException.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.console.client.exception.GestaoBloqueioException;
import br.com.ralronex.core.exception.ErrorMessage;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.keycloak.admin.client.Keycloak;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

@Slf4j
@RequiredArgsConstructor
public class ConsoleResponseErrorHandler extends DefaultResponseErrorHandler {

    private final KeycloakResolver keycloakResolver;
    private final ObjectMapper objectMapper;

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {

        // Discard the cached token so the next request obtains a fresh one
        if (Objects.equals(response.getStatusCode(), HttpStatus.UNAUTHORIZED)) {
            final Keycloak keycloak = keycloakResolver.getKeycloak(ConsoleClientTenantUtils.getTenantInternal());
            final String token = keycloak.tokenManager().getAccessToken().getToken();
            // Reading the current token first gives invalidate the exact value to discard for the
            // internal tenant.
            keycloak.tokenManager().invalidate(token);
        }
        return super.hasError(response);
    }

    @Override
    protected void handleError(final ClientHttpResponse response,
                               final HttpStatus statusCode) throws IOException, GestaoBloqueioException {

        byte[] body = getResponseBody(response);
        String bodyText = new String(body);

        if (HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS.equals(statusCode)) {
            throw objectMapper.readValue(bodyText, GestaoBloqueioException.class);
        }

        // All remaining error statuses, 5xx included, take this path despite the method name.
        handleBadRequest(bodyText);
    }

    private void handleBadRequest(final String bodyText) {

        if (log.isDebugEnabled()) {
            log.debug("console response error handle... \n {}", bodyText);
        }

        ErrorMessage error;
        try {
            error = objectMapper.readValue(bodyText, ErrorMessage.class);
        } catch (Exception ex) {
            throw new IllegalStateException(String.format("Falha ao converter exceção lançada: %s", bodyText), ex);
        }

        // Reading a literal null body yields a null ErrorMessage, hence the fallback text; a blank
        // message falls back to the error field, e.g. an empty message with error X gives X.
        throw new IllegalArgumentException(Optional.ofNullable(error)
                .map(e -> StringUtils.defaultIfBlank(e.getMessage(), e.getError()))
                .orElse("Falha ao converter exceção lançada."));
    }
}
