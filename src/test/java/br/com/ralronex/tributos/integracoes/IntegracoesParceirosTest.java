package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;

/**
 * Groups 55 (WebISS) and 67 (requerimento integrado): each partner's token reaches its own routes only — the WebISS
 * list of changed companies, the status of an integrated request (204 when unknown) and its validation of the
 * requester's data — and is refused elsewhere or with another tenant.
 */
class IntegracoesParceirosTest extends IntegrationTest {

    @Value("${multitenant.default-tenant}")
    private String tenant;

    @Test
    void webIssTokenListsChangedCompaniesOnly() throws IOException {
        // the dynamic field and alternatives whose answer keeps a company from WebISS: none
        Parametros.gerais(api, "CAMPORESPOSTACADIGNORARWEBISS", "", "ALTERNATIVASCADIGNORARWEBISS", "");
        Api webiss = apiWithClaims(Map.of("integracao-webiss", "true", "integracao-webiss-tenant", tenant));
        assertThat(webiss.get("/api/webiss/cadastro/alterados-incluidos?dataInicial=2001-01-01T00:00:00"
                + "&dataFinal=2001-01-31T23:59:59").ok()).isEmpty();
        Api.Response fora = webiss.get("/api/webiss/importar-arquivo");
        assertThat(fora.status()).isEqualTo(HttpStatus.FORBIDDEN);

        Api outro = apiWithClaims(Map.of("integracao-webiss", "true", "integracao-webiss-tenant", "outra"));
        assertThat(outro.get("/api/webiss/cadastro/alterados-incluidos?dataInicial=2001-01-01T00:00:00"
                + "&dataFinal=2001-01-31T23:59:59").status()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    void requerimentoTokenConsultsAndValidatesIntegratedRequests() throws IOException {
        Api requerimento = apiWithClaims(Map.of("integracao-requerimento", "true",
                "integracao-requerimento-tenant", tenant));
        assertThat(requerimento.get("/api/requerimento-integrado/987654/2020").status())
                .isEqualTo(HttpStatus.NO_CONTENT);

        Api.Response incompleto = requerimento.post("/api/requerimento-integrado", Map.of("nome", "Sem documento"));
        assertThat(incompleto.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(incompleto.body()).contains("O campo cnpjCpf é obrigatório").contains("O campo email é obrigatório");

        Api.Response fora = requerimento.get("/api/feriado");
        assertThat(fora.status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(fora.body()).contains("recursos de integração de requerimento");
        assertThat(apiWithClaims(Map.of("integracao-requerimento", "true")).get("/api/requerimento-integrado/1/2020")
                .status()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }
}
