package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.stubs.cib.CibStandIn;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.jobs.JobTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 70 and batch group 17 (CIB lots): the simulation (SIMULACAO_LOTE_CIB) classifies the registers of its filter
 * as apto or pendente with their reasons, and a lot with a pendente register cannot be sent; the sending
 * (ENVIO_LOTE_CIB) registers each apto unit at the CIB (its stand-in) and keeps the CIB code it answers; a refused
 * client leaves the items in error, and the lot is sent again once the client is mended. A filter that finds no
 * register makes no lot.
 */
class LoteCibJobsTest extends JobTest {

    /** The register office's user (the lots keep who simulated and sent them: the token's AISE user). */
    private Api cadastro;

    @BeforeEach
    void cadastro() throws IOException {
        cadastro = apiAs("CADASTRO");
    }

    @Test
    void simulationClassifiesTheRegistersOfItsFilter() {
        entidadePrincipal();
        long apto = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, apto, 80010000L);
        long semCep = ImoveisCib.livre(jdbc);
        ImoveisCib.imovel(api, jdbc, semCep, null);

        Api.Response nenhum = cadastro.post("/api/lotes-cib/gerar-simulacao", Map.of("filtro", "cadastroGeral==0"));
        assertThat(nenhum.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(nenhum.body()).contains("Não foram encontrados cadastros para os filtros informados.");

        long lote = simular("cadastroGeral=in=(" + apto + "," + semCep + ")");
        assertThat(completed(JobType.SIMULACAO_LOTE_CIB).getJobParameters().getLong("idLote")).isEqualTo(lote);
        JsonNode resumo = cadastro.get("/api/lotes-cib/" + lote + "/resumo").ok();
        assertThat(resumo.path("situacao").asText()).isEqualTo("SIMULACAO_GERADA");
        assertThat(resumo.path("qtdeAptos").asLong()).isEqualTo(1);
        assertThat(resumo.path("qtdePendentes").asLong()).isEqualTo(1);
        JsonNode pendente = cadastro.get("/api/lotes-cib/" + lote + "/itens?search=situacao==PENDENTE").ok()
                .path("content").get(0);
        assertThat(pendente.path("cadastroGeral").asLong()).isEqualTo(semCep);
        assertThat(values(pendente.path("motivos"), null)).containsExactly("CEP_AUSENTE");

        Api.Response envio = cadastro.post("/api/lotes-cib/" + lote + "/enviar", null);
        assertThat(envio.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(envio.body()).contains("Todos os cadastros do lote precisam estar aptos para enviar.");
    }

    @Test
    void aptoRegistersAreSentToTheCibAndKeepTheirCode() {
        long entidade = entidadePrincipal();
        jdbc.update("update entidade set cidade = (select max(cidade) from cidade where codigoibge = 4106902)"
                + " where entidade = ? and cidade is null", entidade);
        long numero = ImoveisCib.livre(jdbc);
        long imovel = ImoveisCib.imovel(api, jdbc, numero, 80020000L);
        long lote = simular("cadastroGeral==" + numero);

        configuracao(entidade, "segredo-errado");
        cadastro.post("/api/lotes-cib/" + lote + "/enviar", null).expect(HttpStatus.ACCEPTED);
        completed(JobType.ENVIO_LOTE_CIB);
        assertThat(cadastro.get("/api/lotes-cib/" + lote + "/resumo").ok().path("situacao").asText()).isEqualTo("ERRO_ENVIO");
        JsonNode recusado = item(lote);
        assertThat(recusado.path("situacao").asText()).isEqualTo("ERRO_ENVIO");
        assertThat(recusado.path("mensagemErroEnvio").asText()).isNotBlank();

        configuracao(entidade, CibStandIn.CLIENT_SECRET);
        cadastro.post("/api/lotes-cib/" + lote + "/enviar", null).expect(HttpStatus.ACCEPTED);
        assertThat(completed(JobType.ENVIO_LOTE_CIB).getJobParameters().getLong("idLote")).isEqualTo(lote);
        JsonNode enviado = item(lote);
        assertThat(enviado.path("situacao").asText()).isEqualTo("ENVIADO");
        assertThat(enviado.path("cib").asText()).startsWith("41");
        assertThat(cadastro.get("/api/lotes-cib/" + lote + "/resumo").ok().path("situacao").asText())
                .isEqualTo("LOTE_ENVIADO");
        Map<String, Object> registro = jdbc.queryForMap("select cib, cibstatusintegracao from tribcadastroimobiliario"
                + " where tribcadastrogeral_idkey = ?", imovel);
        assertThat(registro.get("cib")).isEqualTo(enviado.path("cib").asText());
        assertThat(((Number) registro.get("cibstatusintegracao")).longValue()).isEqualTo(3);

        // an efetivado register goes in no other lot
        assertThat(cadastro.post("/api/lotes-cib/gerar-simulacao", Map.of("filtro", "cadastroGeral==" + numero)).status())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }

    /** Starts the simulation of a lot over the registers of the filter and answers the lot's id. */
    private long simular(String filtro) {
        cadastro.post("/api/lotes-cib/gerar-simulacao", Map.of("filtro", filtro)).expect(HttpStatus.CREATED);
        completed(JobType.SIMULACAO_LOTE_CIB);
        return cadastro.get("/api/lotes-cib?sort=id,desc&size=1").ok().path("content").get(0).path("id").asLong();
    }

    private JsonNode item(long lote) {
        return cadastro.get("/api/lotes-cib/" + lote + "/itens").ok().path("content").get(0);
    }

    private void configuracao(long entidade, String segredo) {
        Map<String, Object> configuracao = new HashMap<>();
        configuracao.put("entidade", entidade);
        configuracao.put("clientId", CibStandIn.CLIENT_ID);
        configuracao.put("clientSecret", segredo);
        configuracao.put("baseUrl", STUBS.get(CibStandIn.URL_SETTING));
        api.post("/api/cib-configuracao", configuracao).ok();
    }
}
