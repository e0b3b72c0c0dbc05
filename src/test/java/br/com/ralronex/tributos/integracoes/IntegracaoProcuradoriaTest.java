/*
 * Registers one person by CPF with cadastroAvulso, then reads that register through three routes
 * and compares what each returns. The same CPF is used to probe the procuradoria token's limits.
 * Every token is built by apiWithClaims from a map of claims. The tenant claim is copied from
 * multitenant.default-tenant, and the test with "outra" shows that it must match for the calls to
 * pass.
 */
package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;

/**
 * Groups 68 (integração Procuradoria), 58 (app do cidadão) and 65 (Imply, totem): the registers of a CPF, read by
 * the procuradoria's token, by the citizen app's search and by the totem's; IntegracaoProcuradoriaSecurityFilter confines that token to its tenant and
 * to /api/integracaoprocuradoria.
 */
class IntegracaoProcuradoriaTest extends IntegrationTest {

    /**
     * The CPF that the first test registers. Both tests use it as the last path segment of the
     * procuradoria route.
     */
    private static final String CPF = "20030040094";

    @Value("${multitenant.default-tenant}")
    private String tenant;

    @Test
    void registersOfACpfAreListedForTheProcuradoriaAndTheCitizenApp() throws IOException {
        cadastroAvulso("José Procuradoria Souza", CPF);
        Api procuradoria = apiWithClaims(Map.of("integracao-procuradoria", "true",
                "integracao-procuradoria-tenant", tenant));

        // The listing answers a page, and its registers sit under "content".
        JsonNode cadastros = procuradoria.get("/api/integracaoprocuradoria/cadastros/" + CPF).ok().path("content");
        assertThat(cadastros).hasSize(1);
        // The register made by cadastroAvulso is expected with tipoCadastro 9. No debt is launched
        // for it, so its situation reads "Sem débito".
        assertThat(cadastros.get(0).path("tipoCadastro").asInt()).isEqualTo(9);
        assertThat(cadastros.get(0).path("nome").asText()).isEqualTo("José Procuradoria Souza");
        assertThat(cadastros.get(0).path("situacaoDebito").asText()).isEqualTo("Sem débito");

        // The app's search goes through the test's default api, not the procuradoria token, and
        // takes the CPF in the JSON body.
        JsonNode app = api.post("/api/mobile/cadastros/search", Map.of("cpfCnpj", CPF)).ok().path("content");
        // Comparing cadastroGeral with the procuradoria's answer ties both routes to the same
        // register.
        assertThat(values(app, "cadastroGeral")).containsExactly(cadastros.get(0).path("cadastroGeral").asText());
        // A CPF with no register answers 200 with an empty content, not an error.
        assertThat(api.post("/api/mobile/cadastros/search", Map.of("cpfCnpj", "30040050009")).ok().path("content"))
                .isEmpty();
        JsonNode totem = api.get("/api/integracao-imply/cadastros?cpfCnpj=" + CPF).ok().path("content");
        assertThat(values(totem, "descricaoTipoCadastro")).containsExactly("Avulso");
    }

    @Test
    void procuradoriaTokenIsConfinedToItsTenantAndPath() throws IOException {
        // Without the tenant claim the answer is 401, not 403.
        Api semTenant = apiWithClaims(Map.of("integracao-procuradoria", "true"));
        assertThat(semTenant.get("/api/integracaoprocuradoria/cadastros/" + CPF).status())
                .isEqualTo(HttpStatus.UNAUTHORIZED);

        // A valid flag with another tenant gets 403, and the message names that tenant.
        Api outro = apiWithClaims(Map.of("integracao-procuradoria", "true", "integracao-procuradoria-tenant", "outra"));
        Api.Response outroTenant = outro.get("/api/integracaoprocuradoria/cadastros/" + CPF);
        assertThat(outroTenant.status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(outroTenant.body()).contains("integração do tenant outra");

        Api procuradoria = apiWithClaims(Map.of("integracao-procuradoria", "true",
                "integracao-procuradoria-tenant", tenant));
        // A valid token on a route outside its prefix is still refused with 403.
        Api.Response fora = procuradoria.get("/api/feriado");
        assertThat(fora.status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(fora.body()).contains("recursos de integração de procuradoria");
    }
}
