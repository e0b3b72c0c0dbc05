/*
 * Covers user switches, the roles lookup and the /auth relay. The switch test flips the
 * total-dívida switch twice and the parcelamento switch once, then reads the user back to see that
 * both saved states hold. The roles test depends on whether the main entity has a console id. The
 * relay test posts a client-credentials form through TestRestTemplate, and then uses the returned
 * access token as a bearer on an application route to show that the token is accepted.
 */
package br.com.ralronex.tributos.usuarios;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Group 74 (usuários, painel administrativo, proxy de login): the total-permission switches of a user flip and
 * stay saved; the roles of the signed-in user need the entity's console id; the /auth relay hands the client's
 * token request to the sign-in server and answers with its token.
 */
class UsuariosTest extends IntegrationTest {

    /**
     * Used for the two calls that carry their own form body or bearer header.
     */
    @Autowired
    private TestRestTemplate rest;

    /** The realm of keycloak.json. */
    @Value("${keycloak.realm:OxyRalronex}")
    private String realm;

    @Test
    void totalPermissionSwitchesFlipAndAreSaved() {
        // The user is created without a parcelamento switch, which is why its first flip below is
        // expected to turn it on.
        api.post("/api/tributos-usuarios", Map.of("id", "FISCAL01", "nome", "Fiscal de tributos",
                "permissaoTotalDivida", false)).ok();

        assertThat(api.post("/api/tributos-usuarios/update-permissao-total-divida/FISCAL01", null).ok()
                .path("permissaoTotalDivida").asBoolean()).isTrue();
        // an unset parcelamento switch counts as off, so the first flip turns it on
        assertThat(api.post("/api/tributos-usuarios/update-permissao-total-parcelamento/FISCAL01", null).ok()
                .path("permissaoTotalParcelamento").asBoolean()).isTrue();
        // A second flip turns the dívida switch back off; the read-back below checks that off for
        // dívida and on for parcelamento were both stored.
        api.post("/api/tributos-usuarios/update-permissao-total-divida/FISCAL01", null).ok();

        JsonNode usuario = api.get("/api/tributos-usuarios/FISCAL01").ok();
        assertThat(usuario.path("permissaoTotalDivida").asBoolean()).isFalse();
        assertThat(usuario.path("permissaoTotalParcelamento").asBoolean()).isTrue();
    }

    @Test
    void rolesOfTheUserNeedTheConsoleIdOfTheEntity() {
        long entidade = entidadePrincipal();
        JsonNode principal = api.get("/api/entidades/" + entidade).ok();
        // The missing-console-id error is asserted only when the main entity has no
        // entidadeConsole; the unknown-entity check below runs in every case.
        if (principal.path("entidadeConsole").isNull() || principal.path("entidadeConsole").isMissingNode()) {
            Api.Response semConsole = api.get("/api/tributos-usuarios/permissoes");
            assertThat(semConsole.status()).isEqualTo(HttpStatus.BAD_REQUEST);
            // The JSON body escapes the quotes as \", so the Java literal repeats that escape.
            assertThat(semConsole.body()).contains("Necessário configurar o campo \\\"entidadeconsole\\\"");
        }
        // Entity 987654 is expected not to exist, so the lookup answers 400 naming that id.
        Api.Response desconhecida = api.get("/api/tributos-usuarios/permissoes?entidade=987654");
        assertThat(desconhecida.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(desconhecida.body()).contains("Não foi possível encontrar entidade com o id 987654.");
    }

    @Test
    void authRelayAnswersWithTheSignInServersToken() throws Exception {
        // A client-credentials token request, sent form-encoded to the realm's token path under
        // /auth.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "client_credentials");
        form.add("client_id", "tributos-api");
        form.add("client_secret", CLIENT_SECRET);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        ResponseEntity<String> answer = rest.postForEntity("/auth/realms/" + realm + "/protocol/openid-connect/token",
                new HttpEntity<>(form, headers), String.class);

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The body is the token JSON, whose token_type must be "Bearer".
        JsonNode token = new ObjectMapper().readTree(answer.getBody());
        assertThat(token.path("token_type").asText()).isEqualTo("Bearer");
        // the relayed token is one the application itself accepts
        JsonNode modulos = new ObjectMapper().readTree(rest.exchange("/api/modulos/ativos",
                org.springframework.http.HttpMethod.GET, new HttpEntity<>(bearer(token.path("access_token").asText())),
                String.class).getBody());
        // An array from /api/modulos/ativos shows that the call carrying the relayed token got
        // through.
        assertThat(modulos.isArray()).isTrue();
    }

    /**
     * Builds headers that carry only an Authorization: Bearer value for the given token.
     */
    private static HttpHeaders bearer(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return headers;
    }
}
