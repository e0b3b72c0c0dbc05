/*
 * Builds tokens through geo, which adds the integracao-geo flag to the claims given, and checks
 * what they reach. A token reads people by id and by inclusion date. Tokens are refused for a
 * missing or foreign tenant, for paths outside /api/elogeo/, and for cadastro kinds not in their
 * list. An ordinary token from api, without the flag, reaches the geo API freely.
 */
package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;

/**
 * Group 63 (API /api/elogeo/** for the SIG): a geo integration token of this tenant reads people through the geo
 * API, searched by inclusion date; GeoSecurityFilter confines such a token to its tenant, to /api/elogeo/ and to
 * the cadastro kinds its claim lists.
 */
class IntegracaoGeoTest extends IntegrationTest {

    @Value("${multitenant.default-tenant}")
    private String tenant;

    @Test
    void geoTokenReadsPeopleByIdAndByInclusionDate() throws IOException {
        long pessoa = api.post("/api/pessoa", Map.of("nome", "Maria Geo da Silva", "cnpjCpf", "10020030088")).ok()
                .path("id").asLong();
        // The tenant claim is the application's default tenant, the same one the test data is made
        // in.
        Api geo = geo(Map.of("integracao-geo-tenant", tenant));

        JsonNode lida = geo.get("/api/elogeo/pessoa/" + pessoa).ok();
        assertThat(lida.path("nome").asText()).isEqualTo("Maria Geo da Silva");
        assertThat(lida.path("documento").asText()).isEqualTo("10020030088");

        LocalDate hoje = LocalDate.now();
        // size=500 keeps the new person on the single page read, even with others included today.
        // A final date of yesterday must leave out someone included today.
        JsonNode incluidasHoje = geo.get("/api/elogeo/pessoa/pesquisa?size=500&dataInclusaoInicial=" + hoje).ok();
        assertThat(values(incluidasHoje.path("content"), "id")).contains(String.valueOf(pessoa));
        JsonNode incluidasAteOntem = geo.get("/api/elogeo/pessoa/pesquisa?size=500&dataInclusaoFinal=" + hoje.minusDays(1)).ok();
        assertThat(values(incluidasAteOntem.path("content"), "id")).doesNotContain(String.valueOf(pessoa));

        Api.Response desconhecida = geo.get("/api/elogeo/pessoa/987654321");
        assertThat(desconhecida.body()).contains("Não foi possível encontrar a Pessoa com o id '987654321'.");
    }

    @Test
    void geoTokenIsConfinedToItsTenantPathAndCadastroKinds() throws IOException {
        Api semTenant = geo(Map.of());
        // Without a tenant claim the token is refused as unauthenticated (401). With a foreign
        // tenant it is forbidden (403), and the message names the token's tenant.
        assertThat(semTenant.get("/api/elogeo/tipo-socio").status()).isEqualTo(HttpStatus.UNAUTHORIZED);

        Api.Response outroTenant = geo(Map.of("integracao-geo-tenant", "outra-cidade")).get("/api/elogeo/tipo-socio");
        assertThat(outroTenant.status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(outroTenant.body()).contains("O token tem acesso ao tenant outra-cidade");

        Api geo = geo(Map.of("integracao-geo-tenant", tenant));
        geo.get("/api/elogeo/tipo-socio").ok();
        // A geo token is forbidden any path outside /api/elogeo/, even an ordinary read.
        Api.Response foraDoGeo = geo.get("/api/feriado");
        assertThat(foraDoGeo.status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(foraDoGeo.body()).contains("recursos de geo-referenciamento");

        // rural and mobiliário registers need their kind in the token's list (";"-separated, exact)
        assertThat(geo.get("/api/elogeo/cadastro/rural/1/exists").status()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // This list names mobiliário but not rural, so rural stays 401, while the mobiliário read
        // passes the filter with any status other than 401 or 403.
        Api mobiliario = geo(Map.of("integracao-geo-tenant", tenant, "integracao-geo-tipos-cadastros", "IMOBILIARIO;MOBILIARIO"));
        assertThat(mobiliario.get("/api/elogeo/cadastro/rural/1/exists").status()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(mobiliario.get("/api/elogeo/cadastro/mobiliario/1").status())
                .isNotIn(HttpStatus.UNAUTHORIZED, HttpStatus.FORBIDDEN);
        Api rural = geo(Map.of("integracao-geo-tenant", tenant, "integracao-geo-tipos-cadastros", "RURAL"));
        assertThat(rural.get("/api/elogeo/cadastro/rural/1/exists").status())
                .isNotIn(HttpStatus.UNAUTHORIZED, HttpStatus.FORBIDDEN);

        // an ordinary user's token is not confined
        api.get("/api/elogeo/tipo-socio").ok();
    }

    private Api geo(Map<String, String> claims) throws IOException {
        // Copied into a mutable map so the flag can be added without touching the caller's map;
        // the flag is the string "true".
        Map<String, Object> all = new java.util.HashMap<>(claims);
        all.put("integracao-geo", "true");
        return apiWithClaims(all);
    }
}
