/*
 * Runs the comunicado jobs end to end and checks the notices they write. A comunicado of an
 * effective book gives each debtor a notice, then its addresses are validated and an expired copy
 * is refused. A comunicado's notices are exported to e-Carta through a file model saved on the
 * report executor and a matrix that uses it, and the zipped lot is read back. A comunicado built
 * from a consulta de débitos gives each register a notice. Each test posts as the fiscal user,
 * waits for the job with completed and finds the comunicado by job execution id or by description.
 */
package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;

/**
 * Group 43 and batch group 15 (comunicados): POST /api/comunicado-debitos with job COMUNICADO_LIVRO_DIVIDA_ATIVA makes
 * a comunicado of an effective book and runs the job, which gives each debtor of the book its notice (not yet sent);
 * the notices' addresses are checked (COMUNICADO_VALIDACAO_ENDERECOS: these debtors have none); a comunicado whose
 * validity has passed is refused.
 */
class ComunicadoTest extends DividaAtivaTest {

    /**
     * Read only to copy the datasource settings into system properties in the e-Carta test.
     */
    @Autowired
    private Environment environment;

    @Test
    void comunicadoDoLivroNotificaCadaDevedor() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de alvará");
        long karen = novoContribuinte("Karen Comunicada");
        long lucas = novoContribuinte("Lucas Comunicado");
        debitoVencido(karen, divida);
        debitoVencido(lucas, divida);
        long livro = livroEfetivo(entidade, filtro(entidade, karen, lucas));
        Map<String, Object> comunicado = comunicadoDoLivro(entidade, livro, "Notificação de inscrição");
        Api fiscal = fiscal();

        fiscal.post("/api/comunicado-debitos", comunicado).ok();

        long execucao = completed(JobType.COMUNICADO_LIVRO_DIVIDA_ATIVA).getId();
        // The comunicado is found through the id of the job execution that created it.
        long id = jdbc.queryForObject("select idcomunicado from tribcomunicado where idjobcomunicado = ?", Long.class,
                execucao);
        List<Map<String, Object>> notificacoes = jdbc.queryForList("select cadastrogeral, situacaonotificacao from "
                + "tribcomunicadocadastro where idcomunicado = ? and tipocadastro = 9 order by cadastrogeral", id);
        // Ordered by register number, so the expectation relies on Karen's register, created
        // first, having the lower number.
        assertThat(notificacoes).extracting(n -> ((Number) n.get("cadastrogeral")).longValue()).containsExactly(karen, lucas);
        assertThat(notificacoes).extracting(n -> n.get("situacaonotificacao")).containsOnly("NAO_ENVIADA");

        long exercicio = jdbc.queryForObject("select exercicio from tribcomunicado where idjobcomunicado = ?", Long.class,
                execucao);
        // The validation route is keyed by entity, exercise and comunicado id, with the exercise
        // read from the comunicado row.
        fiscal.post("/api/comunicados/" + entidade + "/" + exercicio + "/" + id + "/valida-enderecos", null).ok();
        completed(JobType.COMUNICADO_VALIDACAO_ENDERECOS);
        assertThat(jdbc.queryForList("select descricaosituacao from tribcomunicadocadastro where idcomunicado = ? and "
                + "exercicio = ?", String.class, id, exercicio)).hasSize(2).allMatch(d -> d.startsWith("Problema End.:"));

        // The same map is sent again with a validity of yesterday and is rejected with 400.
        comunicado.put("dataValidade", LocalDate.now().minusDays(1).toString());
        Api.Response vencido = fiscal.post("/api/comunicado-debitos", comunicado);
        assertThat(vencido.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(vencido.body()).contains("Data de Validade deve ser maior ou igual a data atual");
    }

    /**
     * Group 43 (e-Carta): the notices of a comunicado are exported to the e-Carta in a lot of its matrix: the layout
     * file of the matrix's file model (report executor) is zipped into the file storage and the lot recorded.
     */
    @Test
    void comunicadoExportadoAoECarta() throws Exception {
        // the report executor's stand-in reads the tenant's database: the program's
        for (String propriedade : List.of("spring.datasource.url", "spring.datasource.username", "spring.datasource.password")) {
            // Each datasource property is copied as a system property, with an empty string when
            // the environment has none.
            System.setProperty(propriedade, environment.getProperty(propriedade, ""));
        }
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de feira livre");
        long olga = novoContribuinte("Olga Postal");
        long paulo = novoContribuinte("Paulo Postal");
        debitoVencido(olga, divida);
        debitoVencido(paulo, divida);
        long livro = livroEfetivo(entidade, filtro(entidade, olga, paulo));
        Api fiscal = fiscal();
        fiscal.post("/api/comunicado-debitos", comunicadoDoLivro(entidade, livro, "Notificação postal")).ok();
        Map<String, Object> id = jdbc.queryForMap("select entidade, exercicio, idcomunicado as \"idComunicado\" from "
                + "tribcomunicado where idjobcomunicado = ?", completed(JobType.COMUNICADO_LIVRO_DIVIDA_ATIVA).getId());
        // The model code is derived from the book id, so each run saves its model under a
        // different code.
        long modelo = 918000 + livro;
        // The model's SQL selects the notices' registers in order through the IdComunicado and
        // Exercicio parameters, so the zip entry checked at the end holds exactly these lines.
        HttpResponse<String> salvo = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                STUBS.get("eureka-host") + "/report-executor-api/api/modelo-arquivo-executor/codigo/" + modelo))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"name\":"
                        + "\"ecarta\",\"sql\":\"select cadastrogeral from tribcomunicadocadastro where idcomunicado = "
                        + ":IdComunicado and exercicio = :Exercicio order by cadastrogeral\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(salvo.statusCode()).isEqualTo(201);
        // The matrix name "TRIB" plus the book id becomes the prefix of the zip entry's name.
        long matriz = api.post("/api/ecarta/matriz", Map.of("matriz", "TRIB" + livro, "descricao", "Notificações",
                "pdfUnico", false, "geraArquivoComplementar", false, "modeloArquivoExportacao", modelo)).ok()
                .path("id").asLong();

        // Snapshot of the temporary folders before the export, compared afterwards to show the
        // lot's folder was removed.
        List<Path> pastas = temporaryFolders("tmpComunicados");
        fiscal.post("/api/ecarta/exportacao/comunicado", Map.of("matrizECarta", matriz, "descricaoConteudo",
                "Notificações de inscrição", "comunicadoId", id)).ok();

        String arquivo = null;
        // Polls up to 60 times every 500 ms, about 30 seconds, until the lot row records its
        // stored file id.
        for (int espera = 0; espera < 60 && arquivo == null; espera++) {
            Thread.sleep(500);
            arquivo = jdbc.query("select cast(idarquivos3 as varchar) from tribcomunicadoecarta where idcomunicado = ? "
                    + "and exercicio = ?", rs -> rs.next() ? rs.getString(1) : null, id.get("idComunicado"),
                    id.get("exercicio"));
        }
        assertThat(arquivo).as("lot of the e-Carta").isNotNull();
        // the lot's temporary folder (layout file and zip) goes once the lot is sent
        for (int espera = 0; espera < 20 && !temporaryFolders("tmpComunicados").equals(pastas); espera++) {
            Thread.sleep(250);
        }
        assertThat(temporaryFolders("tmpComunicados")).isEqualTo(pastas);
        // The API returns a download link, which is then fetched directly to get the zip bytes.
        String link = api.get("/api/ecarta/comunicado/" + arquivo + "/download").ok().path("linkS3").asText();
        byte[] lote = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(lote))) {
            assertThat(zip.getNextEntry().getName()).startsWith("e-Carta_TRIB" + livro + "_");
            // One line per notice, each ending in a newline and ordered by register as the model's
            // SQL sorts them, so Olga's register must be the lower one.
            assertThat(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).isEqualTo(olga + "\n" + paulo + "\n");
        }
    }

    /**
     * COMUNICADO_DEBITO: the registers of a consulta de débitos (CONSULTA_DEBITO) get each its notice, of a kind of
     * notice of debts without bloqueto (its filter, read by the job).
     */
    @Test
    void comunicadoDaConsultaDeDebitosNotificaCadaCadastro() throws Exception {
        configuraInscricao();
        long divida = novaDivida("Taxa de limpeza");
        long vera = novoContribuinte("Vera Consultada");
        long wagner = novoContribuinte("Wagner Consultado");
        debitoVencido(vera, divida);
        debitoVencido(wagner, divida);
        // The same module 05 parameters are ensured before the consulta, each created only when
        // missing.
        for (String parametro : List.of("ESTORNODEBITOEXERCICIOANTERIOR", "PERMITECANCELADEBITOPARCELADO",
                "VALIDACDAVALIDANOCANCELAMENTO", "PERMITETRANSFERIRDEBITOSREPARC", "DIASBLOQDEBPROTESTO")) {
            if (api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro).status().isError()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro,
                        "valor", parametro.startsWith("DIAS") ? "0" : "N")).ok();
            }
        }
        tipoNotificacao("Notificação sem filtro");
        Api fiscal = fiscal();
        fiscal.post("/api/consulta-debito", Map.of("tiposCadastros", List.of(9), "cadastroGeral", vera + "," + wagner,
                "tipoAgrupamento", "cadastro", "dataReferencia", LocalDate.now().toString(),
                "tipoSituacaoParcela", List.of(1))).ok();
        long consulta = completed(JobType.CONSULTA_DEBITO).getJobParameters().getLong("idConsulta");

        // The comunicado is identified by the consulta's id, as a string, and the exercise; its
        // kind of notice is created inline with tipoFiltro "N".
        fiscal.post("/api/comunicado-debitos", Map.of("jobType", "COMUNICADO_DEBITO", "identificador",
                Map.of("id", String.valueOf(consulta), "exercicio", EXERCICIO), "usuario", FISCAL,
                "dataValidade", LocalDate.now().plusMonths(1).toString(), "tipoNotificacao",
                Map.of("id", api.post("/api/tipo-notificacao-comunicado", Map.of("descricao", "Notificação de débitos",
                        "tipoFiltro", "N")).ok().path("id").asLong()), "descricao", "Débitos da consulta " + consulta)).ok();

        completed(JobType.COMUNICADO_DEBITO);
        // The description includes the consulta id, which makes it a unique way to find this
        // comunicado.
        long comunicado = jdbc.queryForObject("select idcomunicado from tribcomunicado where descricao = ?", Long.class,
                "Débitos da consulta " + consulta);
        assertThat(jdbc.queryForList("select cadastrogeral from tribcomunicadocadastro where idcomunicado = ? and "
                + "tipocadastro = 9 order by cadastrogeral", Long.class, comunicado)).containsExactly(vera, wagner);
    }
}
