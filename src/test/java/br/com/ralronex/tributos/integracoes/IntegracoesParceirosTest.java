package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Groups 55 (WebISS), 67 (Aprova, requerimento integrado) and 72 (Fintel SGO): each partner's token reaches its own
 * routes only — the WebISS list of changed companies, the Fintel SGO registers, the status of an integrated request
 * (204 when unknown) and its validation of the requester's data, the geo's file exports of the scheduled routines —
 * and is refused elsewhere or with another tenant; Aprova searches the property registers by RSQL.
 */
class IntegracoesParceirosTest extends IntegrationTest {

    @Value("${multitenant.default-tenant}")
    private String tenant;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void aprovaSearchesPropertyRegistersByRsql() {
        long numero = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, numero, 80040000L);
        JsonNode cadastros = api.get("/api/integracao-aprova/cadastro?search=cadastroGeral=in=(" + numero + ",0)").ok()
                .path("content");
        assertThat(cadastros).hasSize(1);
        assertThat(cadastros.get(0).path("inscricaoCadastral").asText()).isEqualTo("01.02." + numero);
        assertThat(cadastros.get(0).path("logradouro").asText()).isEqualTo("Rua do Cadastro " + numero);
        assertThat(cadastros.get(0).path("cep").asText()).isEqualTo("80040000");
        assertThat(cadastros.get(0).path("areaLote").asDouble()).isEqualTo(360.0);
    }

    @Test
    void fintelSgoTokenReadsPropertyRegistersOnly() throws IOException {
        entidadePrincipal();
        long numero = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, numero, 80050000L);
        Api fintel = apiWithClaims(Map.of("integracao-fintel-sgo", "true", "integracao-fintel-sgo-tenant", tenant));
        JsonNode imoveis = fintel.get("/api/integracaofintelsgo/6?tipoCadastro=1&cadastroGeral=" + numero).ok();
        assertThat(imoveis.path("totalElements").asLong()).isEqualTo(1);
        assertThat(imoveis.path("content").get(0).toString()).contains(String.valueOf(numero));

        assertThat(fintel.get("/api/feriado").status()).isEqualTo(HttpStatus.FORBIDDEN);
        Api outro = apiWithClaims(Map.of("integracao-fintel-sgo", "true", "integracao-fintel-sgo-tenant", "outra"));
        assertThat(outro.get("/api/integracaofintelsgo/6?tipoCadastro=1&cadastroGeral=" + numero).status())
                .isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    void geoFilesTokenReachesTheRoutinesExportsOnly() throws IOException {
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario,"
                + " datacriacao) values (992112, 'Exportação ao geo', 'EXPORTACAO_SQL_CSV', '0 0 5 * * ?', false, false,"
                + " 'TESTE', current_date) on conflict do nothing");
        Api geo = apiWithClaims(Map.of("integracao-geo-arquivos", "true", "integracao-geo-arquivos-tenant", tenant));
        assertThat(geo.get("/api/agendamento-rotina/992112/exportacao").ok()).isEmpty();
        assertThat(geo.get("/api/agendamento-rotina/992112").status()).isEqualTo(HttpStatus.FORBIDDEN);
        Api outro = apiWithClaims(Map.of("integracao-geo-arquivos", "true", "integracao-geo-arquivos-tenant", "outra"));
        assertThat(outro.get("/api/agendamento-rotina/992112/exportacao").status()).isEqualTo(HttpStatus.FORBIDDEN);
    }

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
