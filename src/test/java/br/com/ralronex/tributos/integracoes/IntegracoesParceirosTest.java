/*
 * Drives the partner routes over HTTP, each with a token that apiWithClaims builds from a flag
 * claim and a matching tenant claim. Most tests check that the token works on its own route and
 * gets 403 on another route or with tenant "outra". Fixtures come from the inherited debt helpers
 * (entidadePrincipal, dividaComBoleto, EXERCICIO, jdbc) and from ImoveisCib for properties.
 * Parametros.gerais sets the general settings a test depends on. The last test chains a request
 * type on a boleto dívida, a property, the settings' user and the partner's request, then reads
 * that request's status.
 */
package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.atendimento.Parametros;
import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;

/**
 * Groups 55 (WebISS), 67 (Aprova, requerimento integrado) and 72 (Fintel SGO): each partner's token reaches its own
 * routes only — the WebISS list of changed companies, the Fintel SGO registers, the status of an integrated request
 * (204 when unknown) and its validation of the requester's data, the geo's file exports of the scheduled routines —
 * and is refused elsewhere or with another tenant; Aprova searches the property registers by RSQL; a partner's
 * integrated request is charged by a boleto; the geo downloads a routine's CSV export.
 */
class IntegracoesParceirosTest extends DebitosTest {

    /**
     * Copied into each token's tenant claim. A token carrying "outra" instead is expected to get
     * 403.
     */
    @Value("${multitenant.default-tenant}")
    private String tenant;

    /**
     * The user the integrated request's debt must be launched by, because the partner token names
     * no user. The last test creates it as a tributos user before the request.
     */
    @Value("${tributos.aise.username}")
    private String usuarioAise;

    @Test
    void aprovaSearchesPropertyRegistersByRsql() {
        // Gets a register number from ImoveisCib.livre, then creates a property with that number
        // and CEP 80040000.
        long numero = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, numero, 80040000L);
        // An RSQL "=in=" over the new number and 0. Only one register comes back, so 0 matches
        // none.
        JsonNode cadastros = api.get("/api/integracao-aprova/cadastro?search=cadastroGeral=in=(" + numero + ",0)").ok()
                .path("content");
        assertThat(cadastros).hasSize(1);
        // The expected inscription, street and lot area are the values ImoveisCib.imovel gives the
        // property it creates for this number.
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
        // Register type 1 is the property type, as the last test's request also uses. The answer
        // is a page, so totalElements counts the matches.
        JsonNode imoveis = fintel.get("/api/integracaofintelsgo/6?tipoCadastro=1&cadastroGeral=" + numero).ok();
        assertThat(imoveis.path("totalElements").asLong()).isEqualTo(1);
        // The whole first element is serialized to text, so this only checks that the number
        // appears somewhere in it.
        assertThat(imoveis.path("content").get(0).toString()).contains(String.valueOf(numero));

        assertThat(fintel.get("/api/feriado").status()).isEqualTo(HttpStatus.FORBIDDEN);
        Api outro = apiWithClaims(Map.of("integracao-fintel-sgo", "true", "integracao-fintel-sgo-tenant", "outra"));
        assertThat(outro.get("/api/integracaofintelsgo/6?tipoCadastro=1&cadastroGeral=" + numero).status())
                .isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    void geoFilesTokenReachesTheRoutinesExportsOnly() throws Exception {
        // Inserts an inactive routine with a fixed id straight into the table. "on conflict do
        // nothing" keeps a second run against the same database from failing on the existing row.
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario,"
                + " datacriacao) values (992112, 'Exportação ao geo', 'EXPORTACAO_SQL_CSV', '0 0 5 * * ?', false, false,"
                + " 'TESTE', current_date) on conflict do nothing");
        Api geo = apiWithClaims(Map.of("integracao-geo-arquivos", "true", "integracao-geo-arquivos-tenant", tenant));
        // The routine has never run, so its export list is an empty array. The routine's own
        // record at 144 stays closed to this token.
        assertThat(geo.get("/api/agendamento-rotina/992112/exportacao").ok()).isEmpty();
        assertThat(geo.get("/api/agendamento-rotina/992112").status()).isEqualTo(HttpStatus.FORBIDDEN);
        Api outro = apiWithClaims(Map.of("integracao-geo-arquivos", "true", "integracao-geo-arquivos-tenant", "outra"));
        assertThat(outro.get("/api/agendamento-rotina/992112/exportacao").status()).isEqualTo(HttpStatus.FORBIDDEN);

        // a routine's export of a table as CSV, run by the program, is downloaded through its signed address
        Map<String, Object> rotina = new HashMap<>(Map.of("descricao", "Situações ao geo", "rotina", "EXPORTACAO_SQL_CSV",
                "cron", "0 0 5 1 1 ?", "ativo", true, "enviaEmail", false,
                "parametros", Map.of("view1", "tribtiposituacaoparcela")));
        // This routine is created through the API as active, with a "view1" parameter naming the
        // table to export.
        long id = api.post("/api/agendamento-rotina", rotina).ok().path("id").asLong();
        // "executar" starts the routine now instead of waiting for its cron. completed then waits
        // for the job, whose type EXPORTACAO_CONSULTA_CSV differs from the routine's name.
        api.put("/api/agendamento-rotina/" + id + "/executar", null).ok();
        completed(JobType.EXPORTACAO_CONSULTA_CSV);
        JsonNode exportacao = geo.get("/api/agendamento-rotina/" + id + "/exportacao").ok();
        assertThat(values(exportacao, "nome")).containsExactly("tribtiposituacaoparcela.csv");
        // Downloads with a plain JDK HttpClient and no token, so the signed address alone has to
        // grant access.
        HttpResponse<String> csv = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(exportacao.path(0)
                .path("urlSigned").asText())).build(), HttpResponse.BodyHandlers.ofString());
        // Passes the body as the description, so a failed status shows what the storage answered.
        assertThat(csv.statusCode()).as(csv.body()).isEqualTo(200);
        // Semicolon-separated, with a header row of upper-case column names before the rows.
        assertThat(csv.body()).startsWith("TIPOSITUACAOPARCELA;DESCRICAO;TIPO").contains("1;Aberto/Devedor;A");
        // Saves the routine back as inactive, so it is not left scheduled after the test.
        rotina.put("id", id);
        rotina.put("ativo", false);
        api.put("/api/agendamento-rotina/" + id, rotina).ok();
    }

    @Test
    void webIssTokenListsChangedCompaniesOnly() throws IOException {
        // the dynamic field and alternatives whose answer keeps a company from WebISS: none
        Parametros.gerais(api, "CAMPORESPOSTACADIGNORARWEBISS", "", "ALTERNATIVASCADIGNORARWEBISS", "");
        Api webiss = apiWithClaims(Map.of("integracao-webiss", "true", "integracao-webiss-tenant", tenant));
        // A January 2001 window, which is expected to hold no changed company, so the answer is an
        // empty array.
        assertThat(webiss.get("/api/webiss/cadastro/alterados-incluidos?dataInicial=2001-01-01T00:00:00"
                + "&dataFinal=2001-01-31T23:59:59").ok()).isEmpty();
        // Another route under the same "/api/webiss" prefix is refused. The token reaches the
        // listing, not the whole prefix.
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
        // An unknown request number and year answers 204 rather than 404.
        assertThat(requerimento.get("/api/requerimento-integrado/987654/2020").status())
                .isEqualTo(HttpStatus.NO_CONTENT);

        // A body with only a name is refused with 400, and each missing required field is listed
        // in the message.
        Api.Response incompleto = requerimento.post("/api/requerimento-integrado", Map.of("nome", "Sem documento"));
        assertThat(incompleto.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(incompleto.body()).contains("O campo cnpjCpf é obrigatório").contains("O campo email é obrigatório");

        Api.Response fora = requerimento.get("/api/feriado");
        assertThat(fora.status()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(fora.body()).contains("recursos de integração de requerimento");
        // A flag without its tenant claim gets 401, as with the procuradoria token.
        assertThat(apiWithClaims(Map.of("integracao-requerimento", "true")).get("/api/requerimento-integrado/1/2020")
                .status()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    /**
     * A request for an imóvel made through the partner's token, which names no AISE user: its debt is launched by the
     * AISE user of the settings (tributos.aise.username, single tenant) and charged by a boleto whose status the
     * partner then reads.
     */
    @Test
    void integratedRequestChargesItsItemsByABoleto() throws Exception {
        // The entity number is needed below to look up the dívida's key.
        long entidade = entidadePrincipal();
        // Creates a dívida with a boleto for tributo REQIN. Its number is turned into the row key
        // through tribguiarecolhimento, so the request type can embed the dívida's full JSON.
        long divida = dividaComBoleto("REQIN");
        // One fixed-quantity item: 25 × 2 = 50, the boleto value checked at 229.
        Map<String, Object> tipo = new HashMap<>(Map.of("descricao", "Certidão de numeração predial", "divida",
                api.get("/api/divida/" + jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ?"
                        + " and exercicio = ? and guiarecolhimento = ?", Long.class, entidade, EXERCICIO, divida)).ok(),
                "tipoVencimento", "DIAS_ACRESCIDOS", "prazoPagamento", 15, "itens", List.of(Map.of("tributo", "REQIN",
                        "descricao", "Numeração predial", "valorUnitario", 25, "quantidade", 2, "quantidadeFixa", true))));
        // The new type's id goes into the request as a string.
        long tipoRequerimento = api.post("/api/tipos-requerimentos", tipo).ok().path("id").asLong();
        long numero = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, numero, 80060000L);
        // Map.of takes at most ten pairs, and this one uses all ten. The rest of the fields are
        // added with putAll on the mutable HashMap.
        Map<String, Object> pedido = new HashMap<>(Map.of("tipoCadastro", 1, "cadastroGeral", numero, "cnpjCpf",
                "52998224725", "nome", "Requerente Integrado", "tipoLogradouro", "Rua", "logradouro", "das Flores",
                "bairro", "Centro", "numero", "10", "cidade", "Maringá", "uf", "PR"));
        pedido.putAll(Map.of("cep", "87010000", "email", "requerente@example.com", "celular", "44999990000",
                "tipoRequerimento", String.valueOf(tipoRequerimento)));
        // no report of its own: the boleto is printed in the generic layout
        Parametros.gerais(api, "RELPADRAOREQUERIMENTO", "0", "TIPORELPADRAOREQUERIMENTO", "0");
        // Creates the settings' user with full dívida permission. The debt row read at 231 must
        // carry this user.
        api.post("/api/tributos-usuarios", Map.of("id", usuarioAise, "nome", "Usuário AISE das integrações", "ativo", true,
                "permissaoTotalDivida", true)).ok();
        Api requerimento = apiWithClaims(Map.of("integracao-requerimento", "true", "integracao-requerimento-tenant", tenant));

        // The answer carries the register, the boleto's value, number and print URL, and the
        // request's number and year.
        JsonNode gerado = requerimento.post("/api/requerimento-integrado", pedido).ok();
        assertThat(gerado.path("cadastroGeral").asLong()).isEqualTo(numero);
        // isEqualByComparingTo ignores scale, so 50 and 50.00 compare equal.
        assertThat(gerado.path("valorBoleto").decimalValue()).isEqualByComparingTo("50.00");
        assertThat(gerado.path("urlImpressaoBoleto").asText()).contains(gerado.path("numeroBoleto").asText());
        // queryForObject fails if more than one debt row matches this property. Exactly one debt
        // is expected.
        assertThat(jdbc.queryForObject("select usuario from tribdebito where tipocadastro = 1 and cadastrogeral = ?",
                String.class, numero)).isEqualTo(usuarioAise);
        // Reads the status by number/year. Nothing has been paid yet, so "pago" must be false.
        JsonNode situacao = requerimento.get("/api/requerimento-integrado/" + gerado.path("requerimento").asLong() + "/"
                + gerado.path("anoRequerimento").asLong()).ok();
        assertThat(situacao.path("boleto").asLong()).isEqualTo(gerado.path("numeroBoleto").asLong());
        assertThat(situacao.path("pago").asBoolean()).isFalse();
    }
}
