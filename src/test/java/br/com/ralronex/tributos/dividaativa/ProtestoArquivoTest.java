package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 41 and batch group 13, the CRA remittance as a text file (no CRA web service): the protests of a lot go in a
 * remittance (GERAR_PROTESTO_REMESSA, which makes no file then), whose termos are made and zipped together
 * (download-file-all-termos), and a protest's certificate is made and printed; its file is then made on request
 * (gerar-arquivo): a zip of one text file named by the day's remittance number, in the CRA layout of 600-character
 * lines (header 0, one transaction 1 per protest with its debtor, CDA number and value, trailer 9 with their sum); made
 * again it is refused, and so is cancelling the remittance while it has a file. The file removed (deletar-arquivo: the
 * day's number is free again for the CRA routines of ProtestoTest), the protests wait for a file and the remittance is
 * cancelled: its protests leave it. The protests are then cancelled in the background (cancelar-em-lote), which frees
 * their parcels; cancelling one again is refused.
 */
class ProtestoArquivoTest extends DividaAtivaTest {

    @Test
    void remessaEmArquivoTexto() throws Exception {
        formaDaDivida = formaPadraoComModelo();
        List<Long> cdas = cdasEmitidas("Lia Arquivo", "Ney Arquivo");
        layouts();
        long lote = jdbc.queryForObject("select idlotecda from triblotecdaitem where iddocumento = ?", Long.class,
                cdas.get(0));
        fiscal().post("/api/lotes-cda/protestar-lote/" + lote, null).ok();
        List<Long> protestos = jdbc.queryForList("select idprotesto from tribprotesto where idjobgeracao = ? order by "
                + "idprotesto", Long.class, completed(JobType.GERACAO_PROTESTO_LOTE_CDA).getId());
        Map<String, String> anteriores = parametrosProtesto(Map.of("UTILIZAWEBSERVICEPROTESTO", "N", "CODIGOCONVENIO",
                "F18", "QTDEMAXIMAREMESSAPORDIA", "0"));
        String arquivo = null;
        long remessa = 0;
        try {
            fiscal().post("/api/protesto/gerar-remessa", Map.of("idsProtesto", protestos)).ok();
            completed(JobType.GERAR_PROTESTO_REMESSA);
            remessa = jdbc.queryForObject("select max(idprotestoremessa) from tribprotestoremessaitem where protesto = ?",
                    Long.class, protestos.get(0));
            // the termos of the remittance's protests, made and zipped together (the file reads them)
            try (ZipInputStream termos = new ZipInputStream(new ByteArrayInputStream(baixar(fiscal().post(
                    "/api/protesto-remessa/download-file-all-termos", Map.of("idRemessa", remessa, "dataReferencia",
                            LocalDate.now().plusDays(5).toString())).body())))) {
                for (int i = 0; i < 2; i++) {
                    assertThat(termos.getNextEntry().getName()).endsWith("_01.pdf");
                    assertThat(new String(termos.readAllBytes(), StandardCharsets.ISO_8859_1)).startsWith("%PDF");
                }
            }
            assertThat(jdbc.queryForObject("select count(idtermoprotestos3) from tribprotesto where idprotesto in (?, ?)",
                    Long.class, protestos.get(0), protestos.get(1))).isEqualTo(2);
            // a protest's certificate (certidão de protesto), stored and printed
            fiscal().post("/api/protesto/gerar-certidao-protesto", List.of(protestos.get(0))).ok();
            assertThat(new String(baixar(fiscal().get("/api/protesto/print-certidao-protesto/" + protestos.get(0)).body()),
                    StandardCharsets.ISO_8859_1)).startsWith("%PDF");

            // the file is named by the day's remittance number: one more than the files of the day (any test's)
            LocalDate hoje = LocalDate.now();
            long doDia = jdbc.queryForObject("select count(*) from tribprotestoremessa where arqenv_data = ? and "
                    + "tiporemessa = 'R'", Long.class, hoje);
            LocalDate emissao = LocalDate.of((int) EXERCICIO, 2, 1);
            var resumo = fiscal().post("/api/protesto-remessa/gerar-arquivo", Map.of("idProtestoRemessa", remessa,
                    "dataEmissao", emissao.toString())).ok();
            arquivo = resumo.path("arqenvIdArquivo").asText();
            String nome = "BF18" + hoje.format(DateTimeFormatter.ofPattern("ddMM.yy")) + (doDia + 1);
            assertThat(resumo.path("arqenvArquivonome").asText()).isEqualTo(nome);

            List<String> linhas;
            try (ZipInputStream entradas = new ZipInputStream(new ByteArrayInputStream(baixar(fiscal().get(
                    "/api/protesto-remessa/download-txt/" + arquivo).body())))) {
                assertThat(entradas.getNextEntry().getName()).isEqualTo(nome);
                linhas = new String(entradas.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
            }
            assertThat(linhas).hasSize(4).allSatisfy(linha -> assertThat(linha).hasSize(600));
            String dia = hoje.format(DateTimeFormatter.ofPattern("ddMMyyyy"));
            // header: record 0, presenter, date, 2 registers and 2 titles, the notaries' municipality (IBGE), register 1
            String cabecalho = linhas.get(0);
            assertThat(List.of(cabecalho.substring(0, 4), cabecalho.substring(44, 52), cabecalho.substring(67, 75),
                    cabecalho.substring(92, 99), cabecalho.substring(596))).containsExactly("0F18", dia, "00020002",
                    "4106902", "0001");
            // transactions: record 1, nosso número (item), CDA number, emission date asked, value in cents, debtor
            String valores = "select d.documento || '' || d.exercicio, cast(sum(i.valor + i.valorjuros + i.valormulta + "
                    + "i.valorcorrecao) * 100 as bigint) from tribdocumento d join tribdocumentoitemdividaativa i on "
                    + "i.entidade = d.entidade and i.exercicio = d.exercicio and i.documento = d.documento and "
                    + "i.tipodocumento = d.tipodocumento where d.idkey = ? group by d.documento, d.exercicio";
            long total = 0;
            List<String> esperadas = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                String[] cda = jdbc.queryForObject(valores, (rs, n) -> new String[] {rs.getString(1), rs.getString(2)},
                        cdas.get(i));
                total += Long.parseLong(cda[1]);
                long item = jdbc.queryForObject("select idprotestoremessaitem from tribprotestoremessaitem where protesto = ?",
                        Long.class, protestos.get(i));
                esperadas.add(String.format("1F18|%015d|%-11s|%s|%014d|%s", item, cda[0],
                        emissao.format(DateTimeFormatter.ofPattern("ddMMyyyy")), Long.parseLong(cda[1]),
                        i == 0 ? "LIA ARQUIVO" : "NEY ARQUIVO"));
            }
            assertThat(linhas.subList(1, 3)).extracting(l -> String.join("|", l.substring(0, 4), l.substring(198, 213),
                    l.substring(216, 227), l.substring(227, 235), l.substring(246, 260), l.substring(297, 342).trim()))
                    .containsExactlyInAnyOrderElementsOf(esperadas);
            assertThat(linhas.subList(1, 3)).extracting(l -> l.substring(596)).containsExactly("0002", "0003");
            // trailer: record 9, the sum of the values, register 4
            String rodape = linhas.get(3);
            assertThat(List.of(rodape.substring(0, 4), rodape.substring(57, 75), rodape.substring(596)))
                    .containsExactly("9F18", String.format("%018d", total), "0004");
            String situacoes = "select situacao from tribprotesto where idprotesto in (" + protestos.get(0) + ", "
                    + protestos.get(1) + ")";
            assertThat(jdbc.queryForList(situacoes, String.class)).containsOnly("GE");

            assertThat(fiscal().post("/api/protesto-remessa/gerar-arquivo", Map.of("idProtestoRemessa", remessa)).body())
                    .contains("já foi gerado");
            Map<String, String> motivo = Map.of("motivoCancelamento", "Enviada por engano");
            assertThat(fiscal().post("/api/protesto-remessa/" + remessa + "/cancelar", motivo).body())
                    .contains("o arquivo de envio já foi gerado");

            fiscal().delete("/api/protesto-remessa/" + remessa + "/deletar-arquivo/" + arquivo)
                    .expect(HttpStatus.NO_CONTENT);
            arquivo = null;
            assertThat(jdbc.queryForList(situacoes, String.class)).containsOnly("AG");
            fiscal().post("/api/protesto-remessa/" + remessa + "/cancelar", motivo).expect(HttpStatus.NO_CONTENT);
            assertThat(jdbc.queryForList(situacoes, String.class)).containsOnlyNulls();

            // the protests themselves cancelled in the background (tarefa assíncrona): their parcels are freed
            String parcelas = "select count(*) from tribdebitoparcela where idprotesto in (" + protestos.get(0) + ", "
                    + protestos.get(1) + ")";
            assertThat(jdbc.queryForObject(parcelas, Long.class)).isPositive();
            fiscal().post("/api/protesto/cancelar-em-lote", Map.of("idsProtesto", protestos, "observacao", "Quitados"))
                    .expect(HttpStatus.ACCEPTED);
            for (int espera = 0; espera < 60 && jdbc.queryForObject(parcelas, Long.class) > 0; espera++) {
                Thread.sleep(500);
            }
            assertThat(jdbc.queryForList(situacoes, String.class)).containsOnly("CA");
            assertThat(jdbc.queryForObject(parcelas, Long.class)).isZero();
            assertThat(fiscal().patch("/api/protesto/cancelar/" + protestos.get(0), null).body())
                    .contains("já estão cancelados");
        } finally {
            if (arquivo != null) {
                fiscal().delete("/api/protesto-remessa/" + remessa + "/deletar-arquivo/" + arquivo);
            }
            parametrosProtesto(anteriores);
        }
    }

    /**
     * Group 41, CRA files processed by hand (processar-manual: INTEGRACAO_CONFIRMACAO_RETORNO_CRA for a day and kind of
     * file): with the CRA out of reach, the return file of a (random, past) day is recorded as a communication error,
     * then reprocessed (reprocessar: the same job for that record) once the CRA (its stand-in) answers: the CRA has no
     * such file, so the record stays as it was.
     */
    @Test
    void arquivoDoCraProcessadoAMaoEReprocessado() {
        LocalDate dia = LocalDate.of(2001, 1, 1).plusDays(new java.util.Random().nextInt(7000));
        Map<String, String> anteriores = parametrosProtesto(Map.of("CODIGOCONVENIO", "F18", "URLWEBSERVICEPROTESTO",
                "http://127.0.0.1:1/", "USUARIOWEBSERVICEPROTESTO", "prefeitura", "SENHAWEBSERVICEPROTESTO", "segredo"));
        try {
            api.post("/api/protesto-cra-arquivo/processar-manual", Map.of("tipoArquivo", "RETORNO", "dataArquivo",
                    dia.toString())).expect(HttpStatus.ACCEPTED);
            completed(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA);
            long controle = jdbc.queryForObject("select id from tribprotestocraarqcontrole where tipoarquivo = 'RETORNO' "
                    + "and dataarquivo = ?", Long.class, dia);
            var arquivo = api.get("/api/protesto-cra-arquivo/" + controle).ok();
            assertThat(List.of(arquivo.path("situacao").asText(), arquivo.path("nomeArquivo").asText())).containsExactly(
                    "ERRO_COMUNICACAO", "RF18" + dia.format(DateTimeFormatter.ofPattern("ddMM.yy")) + "1");

            parametrosProtesto(Map.of("URLWEBSERVICEPROTESTO",
                    STUBS.get(br.com.ralronex.stubs.protesto.CraStandIn.URL_SETTING)));
            api.post("/api/protesto-cra-arquivo/" + controle + "/reprocessar", null).expect(HttpStatus.ACCEPTED);
            assertThat(completed(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA).getJobParameters()
                    .getLong("idControleReprocessamento")).isEqualTo(controle);
            assertThat(api.get("/api/protesto-cra-arquivo/" + controle).ok().path("situacao").asText())
                    .isEqualTo("ERRO_COMUNICACAO");
        } finally {
            parametrosProtesto(anteriores);
        }
    }

    /** The content of a stored file at this signed address. */
    private static byte[] baixar(String link) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
    }
}
