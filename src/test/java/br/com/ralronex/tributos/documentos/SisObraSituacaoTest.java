/*
 * Drives the SisObra flow against the service that the URLSERVICOSISOBRA parameter points at, over
 * mutual TLS with the entity's certificate uploaded first. Two type 14 alvarás are issued. One is
 * sent through the API, and the other only gets a sisobraalvara row inserted by hand. Both are
 * then cancelled and the situation change is sent, and the results are read from
 * sisobraalteracaosituacao through the key built by chave. The monthly declaration is tried
 * through the endpoint for the current month and then through the service directly for a random
 * month of the 1800s.
 */
package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.service.sisobra.SisObraDSMService;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 52 (SisObra): a cancelled alvará the Receita received goes to the Receita's SisObra (stand-in) as a
 * situation change (cancelado), which the Receita keeps; one of an alvará the Receita does not hold is refused. The
 * monthly declaration without movement (DSM) is refused in a month in which alvarás were issued, and one of a month
 * without (a far past month no other test uses) is received with its protocol.
 */
class SisObraSituacaoTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private SisObraDSMService dsm;

    /**
     * Filled by the test and read by alvara, so alvara works only after the test has set them.
     */
    private long segmento;
    private long utilizacao;
    /**
     * Initialised per instance, so each test method gets its own CNPJ for the builder.
     */
    private final String construtora = cnpj();

    @Test
    void cancelledAlvaraGoesAsSituationChangeAndDsmOnlyForAMonthWithoutAlvaras() throws Exception {
        long entidade = entidadePrincipal();
        // The JVM trust store points at the test store so the TLS connection to the configured
        // service can be trusted.
        System.setProperty("javax.net.ssl.trustStore", STUBS.get("javax.net.ssl.trustStore"));
        System.setProperty("javax.net.ssl.trustStorePassword", STUBS.get("javax.net.ssl.trustStorePassword"));
        SisObraTest.parametro(api, "URLSERVICOSISOBRA", STUBS.get("URLSERVICOSISOBRA"));
        SisObraTest.parametro(api, "ENVIODOCUMENTOSISOBRAATIVO", "S");
        SisObraTest.parametro(api, "MTLSSISOBRAATIVO", "S");
        SisObraTest.parametro(api, "BUSCAAREADOCUMENTOSISOBRA", "S");
        api.upload("/api/sisobra/certificado", "arquivo", "municipio.pfx",
                SisObraTest.certificado("MUNICIPIO DE TESTE:" + ENTIDADE_CNPJ), Map.of("senha", SisObraTest.SENHA)).ok();
        Documentos.tipos(jdbc, api, entidade, Map.of(14L, "Alvará de licença de construção"));
        // on conflict do nothing lets the insert run again against a database that already holds
        // construction type 901.
        jdbc.update("insert into tribtipoconstrucao (idtipoconstrucao, sigla, descricao, possuiisencao)"
                + " values (901, 'ALV', 'Alvenaria', false) on conflict do nothing");
        utilizacao = api.post("/api/utilizacoes", Map.of("descricao", "Residencial")).ok().path("id").asLong();
        segmento = api.post("/api/tipos-segmento", Map.of("descricao", "Casa residencial", "tipoAreaSisObra", "P",
                "idTipoAreaSisObra", 1, "utilizacao", Map.of("id", utilizacao))).ok().path("id").asLong();
        long cadastro = cadastroAvulso("Construtora Alicerce", construtora);
        int ano = LocalDate.now().getYear();
        String hoje = LocalDate.now().toString();

        long recebido = alvara(cadastro, "Edícula");
        // Only this alvará is sent, with today's date as the filter.
        api.post("/api/sisobra/alvara/enviar", Map.of("alvaras", List.of(Map.of("documento", recebido,
                "exercicioDocumento", ano)), "filtro", Map.of("dataInicial", hoje, "dataFinal", hoje))).ok();
        // an alvará recorded as sent (its protocol kept) that the Receita's base does not hold
        long desconhecido = alvara(cadastro, "Varanda");
        // The id is placed 100000 above the highest one (100000 when the table is empty) so it
        // cannot meet an existing row; the row claims the alvará was sent with protocol 1.
        jdbc.update("insert into sisobraalvara (id, idsisobraalvara, numeroalvara, tipodocumento, numeroprotocolo,"
                + " situacaoenviodoc) select coalesce(max(id), 0) + 100000, ?, ?, 14, '1', 'ENVIADO' from sisobraalvara",
                chave(ano, desconhecido), String.valueOf(desconhecido));
        for (long documento : new long[] {recebido, desconhecido}) {
            // alvara returns the document number, so the row's idkey is looked up by type, year
            // and number for the cancel call.
            long id = jdbc.queryForObject("select idkey from tribdocumento where tipodocumento = 14 and exercicio = ?"
                    + " and documento = ?", Long.class, ano, documento);
            api.put("/api/documentos/" + id + "/cancelar", Map.of("situacao", Map.of("id", 2),
                    "observacao", "Obra desistida", "usuario", "FISCAL")).ok();
        }

        // Both cancelled alvarás are sent together; the response lists the keys of those refused.
        JsonNode erros = api.post("/api/sisobra/alteraSituacao/enviar", Map.of("alteracoesSituacao",
                List.of(Map.of("documento", recebido), Map.of("documento", desconhecido)), "filtro", Map.of(
                "dataInicial", hoje, "dataFinal", hoje, "tipoDocumento", 14, "exercicioDocumento", ano))).ok();
        // Only the hand-inserted alvará is refused, reported as number/14/year.
        assertThat(erros.toString()).isEqualTo("[\"" + desconhecido + "/14/" + ano + "\"]");
        Map<String, Object> cancelado = alteracao(ano, recebido);
        assertThat(cancelado.get("enviadocomsucesso")).isEqualTo(true);
        assertThat(cancelado.get("numeroprotocoloenvio")).isNotNull();
        // The stored reply is bytes, decoded as UTF-8 before looking for the cancelled situation
        // and a protocol.
        assertThat(new String((byte[]) cancelado.get("xmlretorno"), StandardCharsets.UTF_8))
                .contains("<situacao>CANCELADO</situacao>").contains("<protocolo>");
        Map<String, Object> recusado = alteracao(ano, desconhecido);
        assertThat(recusado.get("enviadocomsucesso")).isEqualTo(false);
        // The history endpoint takes the change's id, and its first entry carries the service's
        // message for the refused key.
        assertThat(api.get("/api/sisobra/alteraSituacao/historico/" + recusado.get("id")).ok().path("content").get(0)
                .path("mensagemRetorno").asText()).contains("alvara:" + chave(ano, desconhecido) + " não foi recebido");

        // this month has alvarás: no declaration without movement
        Api.Response mesComAlvaras = api.post("/api/sisobra/dsm/enviar", null);
        assertThat(mesComAlvaras.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(mesComAlvaras.body()).contains("não pode ser enviada pois há documentos emitidos");
        // a month of the 1800s, which no test issues documents in
        long anoPassado = ThreadLocalRandom.current().nextLong(1800, 1900);
        long mes = ThreadLocalRandom.current().nextLong(1, 13);
        // Confirms the random month has no documents, so the service should accept the
        // declaration.
        assertThat(dsm.hasDocumentosEmitidosByPeriodo(anoPassado, mes)).isFalse();
        // Called on the service directly because the endpoint takes no year or month and sends for
        // the current one.
        dsm.gravarDados(anoPassado, mes);
        // The newest row for that month is read, in case an earlier run picked the same month.
        Map<String, Object> declaracao = jdbc.queryForMap("select numeroprotocolo, xmlretorno from sisobradsm"
                + " where ano = ? and mes = ? order by id desc limit 1", anoPassado, mes);
        assertThat(declaracao.get("numeroprotocolo")).isNotNull();
        assertThat(new String((byte[]) declaracao.get("xmlretorno"), StandardCharsets.UTF_8))
                .contains(String.format("dsm:%d/%02d", anoPassado, mes)).contains("RECEBIDO");
    }

    /** Issues an alvará (tipo 14) of a 120 m² house of masonry of the register's owner (a builder of its own CNPJ); its number. */
    private long alvara(long cadastro, String obra) throws Exception {
        // The builder is the person with this test's CNPJ, made by cadastroAvulso.
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, construtora);
        Map<String, Object> projeto = new HashMap<>(Map.of("cadastroGeral", api.get("/api/cadastro-geral/" + cadastro)
                .ok(), "pessoa", Map.of("id", pessoa), "tipoVinculo", 51, "nomeObra", obra, "area", 120));
        // The project's number and exercise come from this response and are passed in
        // dadosProjeto.
        JsonNode id = api.post("/api/projeto", projeto).ok().path("id");
        Map<String, Object> documento = new HashMap<>(Map.of("pessoaNome", "Construtora Alicerce", "pessoaCpfCnpj",
                construtora, "tipoPessoa", "J", "idCadastro", cadastro, "observacao", obra));
        documento.put("dadosProjeto", Map.of("numeroProjeto", id.path("projeto").asLong(), "exercicio",
                id.path("exercicio").asLong()));
        // One item of 120 m² that uses the construction type inserted by the test and the use and
        // segment it created.
        documento.put("documentoCertidaoItens", List.of(Map.of("area", 120, "areaCoberta", 120, "idTipoConstrucao", 901,
                "idUtilizacao", utilizacao, "idTipoSegmento", segmento)));
        apiAs("FISCAL").post("/api/documentos/14/gerar", documento).ok();
        // max picks the newest number with this observation, since names such as Edícula repeat
        // across runs.
        return jdbc.queryForObject("select max(documento) from tribdocumento where tipodocumento = 14 and observacao = ?",
                Long.class, obra);
    }

    /**
     * Four-digit year, then 0014, then the number zero-padded to six digits, so number 57 ends in
     * 0014000057.
     */
    private static String chave(int ano, long documento) {
        return ano + "0014" + String.format("%06d", documento);
    }

    /**
     * Reads the situation change row stored for an alvará under the key built by chave.
     */
    private Map<String, Object> alteracao(int ano, long documento) {
        return jdbc.queryForMap("select id, enviadocomsucesso, numeroprotocoloenvio, xmlretorno from"
                + " sisobraalteracaosituacao where numerodocumentosisobra = ?", chave(ano, documento));
    }
}
