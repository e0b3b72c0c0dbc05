package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 40 and batch group 12 (petições): a petition lot of the CDAs of two debtors is simulated and its petitions
 * made (one per CDA), then one petition is cancelled in a lot (CANCELAMENTO_PETICAO_EM_LOTE); a lot of debtors with no
 * CDA is refused.
 */
class PeticaoTest extends DividaAtivaTest {

    private static final long TIPO_PETICAO = 27;

    @Test
    void peticoesDoLoteGeradasEUmaCancelada() throws Exception {
        List<Long> cdas = cdasEmitidas("Otávio Executado", "Paula Executada");
        String cadastros = cadastros(cdas);
        Api fiscal = fiscal();
        assertThat(fiscal.post("/api/lotes-peticao/gerar-simulacao", Map.of("tipoCadastro", 9,
                "cadastroGeral", "999999")).body()).contains("Não foi encontrada nenhuma CDA com os filtros informados.");

        lotePeticoes(cadastros);

        List<Long> peticoes = jdbc.queryForList("select idkey from tribdocumento where tipodocumento = ? and tipocadastro = 9 "
                + "and cadastrogeral in (" + cadastros + ") order by cadastrogeral", Long.class, TIPO_PETICAO);
        assertThat(peticoes).hasSize(2);

        fiscal.post("/api/peticoes/cancelar-em-lote", Map.of("idsPeticao", List.of(peticoes.get(0)),
                "situacao", Map.of("situacao", Map.of("id", 2), "observacao", "Petição emitida em duplicidade")))
                .expect(HttpStatus.ACCEPTED);
        completed(JobType.CANCELAMENTO_PETICAO_EM_LOTE);
        assertThat(jdbc.queryForList("select situacao from tribdocumento where idkey in (?, ?) order by idkey", Long.class,
                peticoes.get(0), peticoes.get(1))).containsExactly(2L, 1L);
    }

    /**
     * ENVIA_LOTE_PETICAO_PROCURADORIA: each petition of a lot is printed with its CDAs (the AISE stand-in prints the
     * layouts of the report register), the PDFs go to the file storage and the petition is filed at the procuradoria
     * (its stand-in behind the API gateway), which marks it as sent. Cancelled then in a lot
     * (CANCELAMENTO_PETICAO_EM_LOTE), a petition sent is cancelled at the procuradoria too.
     */
    @Test
    void lotePeticoesEnviadoAProcuradoria() throws Exception {
        List<Long> cdas = cdasEmitidas("Saulo Ajuizado", "Tânia Ajuizada");
        String cadastros = cadastros(cdas);
        Api fiscal = fiscal();
        long lote = lotePeticoes(cadastros);
        layouts();
        for (String[] parametro : new String[][] {{"UTILIZAEPROC", "N"}, {"IDTIPOARQUIVOMATRICULA", "1"}}) {
            if (api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro[0]).status().isError()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro[0], "valor", parametro[1]))
                        .ok();
            }
        }

        fiscal.post("/api/envio-peticoes/lote/" + lote, null).ok();
        completed(JobType.ENVIA_LOTE_PETICAO_PROCURADORIA);

        assertThat(jdbc.queryForList("select enviadoprocuradoria from tribdocumento where tipodocumento = ? and "
                + "tipocadastro = 9 and cadastrogeral in (" + cadastros + ")", Boolean.class, TIPO_PETICAO))
                .containsExactly(true, true);

        Map<String, Object> enviada = jdbc.queryForMap("select idkey, documento, exercicio from tribdocumento where"
                + " tipodocumento = ? and tipocadastro = 9 and cadastrogeral in (" + cadastros + ") order by idkey limit 1",
                TIPO_PETICAO);
        fiscal.post("/api/peticoes/cancelar-em-lote", Map.of("idsPeticao", List.of(enviada.get("idkey")),
                "situacao", Map.of("situacao", Map.of("id", 2), "observacao", "Execução extinta"))).expect(HttpStatus.ACCEPTED);
        completed(JobType.CANCELAMENTO_PETICAO_EM_LOTE);
        assertThat(jdbc.queryForObject("select situacao from tribdocumento where idkey = ?", Long.class, enviada.get("idkey")))
                .isEqualTo(2L);
        JsonNode procuradoria = new ObjectMapper().readTree(new URL(STUBS.get("eureka-host")
                + "/procuradoria-api/api/arquivo-peticao"));
        assertThat(procuradoria.findValues("cancelamento").stream().map(c -> c.path("documento").asText() + "/"
                + c.path("exercicio").asText())).contains(enviada.get("documento") + "/" + enviada.get("exercicio"));
    }
}
