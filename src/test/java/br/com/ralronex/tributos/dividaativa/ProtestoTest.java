/*
 * Integration tests of the protest flow that drive the HTTP API and then check the database
 * through jdbc. Each test issues two CDAs with cdasEmitidas, protests their lot through the API,
 * waits for the background job with completed and finds the protests by that job's id. From there
 * each test takes a different route: a remittance with an imported return file, the CRA web
 * service with its scheduled confirmation and return routines, or the CENPROT-MS central. Protest
 * settings are changed with parametrosProtesto, and the two web-service tests put their switch
 * back in finally. linha builds the fixed-width lines of a return file.
 */
package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 41 and batch groups 11 and 13 (protest): the CDAs of an issued lot are protested in the background
 * (GERACAO_PROTESTO_LOTE_CDA: one protest per CDA); the protests go in a remittance
 * (GERAR_PROTESTO_REMESSA, no CRA web service: one item per debtor) whose return file of the notaries is imported
 * (IMPORTACAO_ARQUIVO_RETORNO_REMESSA: each item gets its protocol), a file of an impossible date refused.
 */
class ProtestoTest extends DividaAtivaTest {

    @Test
    void loteDeCdaProtestado() throws Exception {
        List<Long> cdas = cdasEmitidas("Quitéria Protestada", "Rui Protestado");
        // The lot is found from the first CDA, because both CDAs issued together belong to the
        // same lot.
        long lote = jdbc.queryForObject("select idlotecda from triblotecdaitem where iddocumento = ?", Long.class,
                cdas.get(0));

        fiscal().post("/api/lotes-cda/protestar-lote/" + lote, null).ok();
        // The execution id is kept because the protest query below is limited to this run's
        // protests, not to older ones for the same CDAs.
        long execucao = completed(JobType.GERACAO_PROTESTO_LOTE_CDA).getId();

        // The join goes through the CDA's document key (documento, exercicio, tipodocumento), so
        // each protest is tied to one of the two issued CDAs.
        List<Long> protestos = jdbc.queryForList("select p.idprotesto from tribprotesto p join tribdocumento d on "
                + "d.documento = p.documento and d.exercicio = p.exerciciodocumento and d.tipodocumento = p.tipodocumento "
                + "where d.idkey in (?, ?) and p.idjobgeracao = ?", Long.class, cdas.get(0), cdas.get(1), execucao);
        assertThat(protestos).hasSize(2);
        // the lot is marked protested once the painel (stand-in) took the job's notification
        assertThat(jdbc.queryForObject("select situacao from triblotecda where id = ?", Integer.class, lote))
                .isEqualTo(8);

        // With the web service off, the remittance is only built locally and waits for a return
        // file.
        parametrosProtesto(Map.of("UTILIZAWEBSERVICEPROTESTO", "N"));
        fiscal().post("/api/protesto/gerar-remessa", Map.of("idsProtesto", protestos)).ok();
        completed(JobType.GERAR_PROTESTO_REMESSA);
        // The %s takes a column name, and ordering by sequencia keeps each list in item order, so
        // the checks below can pair values with items.
        String itens = "select %s from tribprotestoremessaitem where protesto in (" + protestos.get(0) + ", "
                + protestos.get(1) + ") order by sequencia";
        List<Long> remessa = jdbc.queryForList(String.format(itens, "idprotestoremessa"), Long.class);
        // Both items must belong to a single remittance; the id of the first item is reused as the
        // remittance's id for the uploads.
        assertThat(remessa).hasSize(2).containsOnly(remessa.get(0));

        // the notary's code stands in columns 446-447 of each title of the return file
        long cartorio = jdbc.queryForObject("select coalesce(max(codigo), 0) + 1 from tribcartorioprotesto", Long.class);
        // One more than the highest notary code gives a fresh code; %02d pads it to two digits, so
        // a code of 100 or more would push the rest of the title text one column to the right.
        api.post("/api/cartorioprotesto/new", Map.of("id", cartorio, "descricao", "Tabelionato do retorno")).ok();
        String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        String retorno = linha("0", 44, hoje + "BFOSDTTPR00000100020002") + "\n"
                + linha("1", 445, String.format("%02d00000007700", cartorio) + hoje) + "\n"
                + linha("1", 445, String.format("%02d00000007710", cartorio) + hoje) + "\n" + linha("9", 0, "") + "\n";
        // A lone header line whose date cannot exist is refused at once: the message comes back in
        // the body and no import job is started.
        assertThat(fiscal().upload("/api/protesto-remessa/" + remessa.get(0) + "/importar-arquivo-retorno", "retorno.txt",
                linha("0", 44, "31132026").getBytes(StandardCharsets.ISO_8859_1)).body())
                .contains("A data do movimento está inválida.");
        fiscal().upload("/api/protesto-remessa/" + remessa.get(0) + "/importar-arquivo-retorno", "retorno.txt",
                retorno.getBytes(StandardCharsets.ISO_8859_1)).ok();
        // The import runs in the background, so the protocols can only be read once this job has
        // completed.
        completed(JobType.IMPORTACAO_ARQUIVO_RETORNO_REMESSA);
        // In sequencia order the first title's protocol is 770 and the second's is 771, so each
        // item got its own title's values.
        assertThat(jdbc.queryForList(String.format(itens, "protocolo"), Long.class)).containsExactly(770L, 771L);
        assertThat(jdbc.queryForList(String.format(itens, "cartorio"), Long.class)).containsExactly(cartorio, cartorio);
    }

    /** A 600-character line of the CRA layout: this record kind, then this text from this (0-based) position. */
    private static String linha(String registro, int posicao, String texto) {
        // The record kind takes position 0 and is followed by 599 spaces, so a one-character kind
        // gives exactly 600 characters; posicao must not pass 600 or replace throws.
        StringBuilder linha = new StringBuilder(registro + " ".repeat(599));
        linha.replace(posicao, posicao + texto.length(), texto);
        // Text longer than the room left after posicao makes the builder grow, and this cut keeps
        // the line at 600 characters.
        return linha.substring(0, 600);
    }

    /**
     * Group 41 and batch group 13 by the CRA's web service: the confirmation and return routines (INTEGRACAO_CONFIRMACAO_CRA,
     * INTEGRACAO_RETORNO_CRA, job INTEGRACAO_CONFIRMACAO_RETORNO_CRA) find no file while the CRA (its stand-in) has
     * received no remittance of the day; each protest gets its termo (CDA and boleto), the remittance goes to the CRA
     * (GERAR_PROTESTO_REMESSA), whose confirmation and return files of the notaries are then read: both titles
     * protested.
     */
    @Test
    void remessaPeloWebServiceDoCraESeuRetorno() throws Exception {
        formaDaDivida = formaPadraoComModelo();
        List<Long> cdas = cdasEmitidas("Dora Termo", "Caio Termo");
        layouts();
        long lote = jdbc.queryForObject("select idlotecda from triblotecdaitem where iddocumento = ?", Long.class,
                cdas.get(0));
        fiscal().post("/api/lotes-cda/protestar-lote/" + lote, null).ok();
        List<Long> protestos = jdbc.queryForList("select idprotesto from tribprotesto where idjobgeracao = ? order by "
                + "idprotesto", Long.class, completed(JobType.GERACAO_PROTESTO_LOTE_CDA).getId());
        // These settings point protests at the CRA; in finally only UTILIZAWEBSERVICEPROTESTO is
        // reset, and the other values stay as set here.
        parametrosProtesto(Map.of("CODIGOCONVENIO", "F18", "URLWEBSERVICEPROTESTO",
                STUBS.get(br.com.ralronex.stubs.protesto.CraStandIn.URL_SETTING), "USUARIOWEBSERVICEPROTESTO", "prefeitura",
                "SENHAWEBSERVICEPROTESTO", "segredo", "QTDEMAXIMAREMESSAPORDIA", "0", "UTILIZAWEBSERVICEPROTESTO", "S"));
        try {
            String arquivos = "select count(*) from tribprotestocraarqcontrole where dataarquivo = current_date and "
                    + "tipoarquivo = ?";
            // The fixed ids and on conflict do nothing make a rerun reuse the rows. The cron times
            // do not matter here, because each routine is started on demand below.
            jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario,"
                    + " datacriacao) values (991801, 'Confirmação do CRA', 'INTEGRACAO_CONFIRMACAO_CRA', '0 0 7 * * ?', true,"
                    + " false, 'TESTE', current_date), (991802, 'Retorno do CRA', 'INTEGRACAO_RETORNO_CRA', '0 0 8 * * ?',"
                    + " true, false, 'TESTE', current_date) on conflict do nothing");
            api.put("/api/agendamento-rotina/991801/executar", null).ok();
            // Both routines run the same job, and its tipoArquivo parameter tells which file it
            // fetched.
            assertThat(completed(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA).getJobParameters().getString("tipoArquivo"))
                    .isEqualTo("CONFIRMACAO");
            // Before any remittance of the day, the confirmation run records no control row for
            // today's date.
            assertThat(jdbc.queryForObject(arquivos, Long.class, "CONFIRMACAO")).isZero();

            for (long protesto : protestos) {
                fiscal().post("/api/protesto/gerar-termo-protesto", Map.of("idProtesto", protesto,
                        "dataReferencia", LocalDate.now().plusDays(5).toString())).ok();
            }
            // The remittance is sent only after every protest has its termo.
            fiscal().post("/api/protesto/gerar-remessa", Map.of("idsProtesto", protestos)).ok();
            assertThat(completed(JobType.GERAR_PROTESTO_REMESSA).getExitStatus().getExitCode()).isEqualTo("COMPLETED");

            String lido = "select quantidadetransacoes, quantidadeerros from tribprotestocraarqcontrole where "
                    + "dataarquivo = current_date and tipoarquivo = ?";
            // The same confirmation routine now finds a file: two transactions, one per protest,
            // and no errors.
            api.put("/api/agendamento-rotina/991801/executar", null).ok();
            completed(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA);
            assertThat(jdbc.queryForMap(lido, "CONFIRMACAO")).containsEntry("quantidadetransacoes", 2L)
                    .containsEntry("quantidadeerros", 0L);
            // The situation reported by the CRA differs from the local one, which stays GE.
            assertThat(fiscal().get("/api/protesto/" + protestos.get(0) + "/status-cra").ok().path("situacao")
                    .asText()).isEqualTo("Em processo de intimação");
            assertThat(jdbc.queryForObject("select situacao from tribprotesto where idprotesto = ?", String.class,
                    protestos.get(0))).isEqualTo("GE");
            api.put("/api/agendamento-rotina/991802/executar", null).ok();
            assertThat(completed(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA).getJobParameters().getString("tipoArquivo"))
                    .isEqualTo("RETORNO");
            assertThat(jdbc.queryForMap(lido, "RETORNO")).containsEntry("quantidadetransacoes", 2L)
                    .containsEntry("quantidadeerros", 0L);
            // The return file gives protocols 1 and 2 in sequencia order.
            assertThat(jdbc.queryForList("select protocolo from tribprotestoremessaitem where protesto in (" + protestos.get(0)
                    + ", " + protestos.get(1) + ") order by sequencia", Long.class)).containsExactly(1L, 2L);
        } finally {
            parametrosProtesto(Map.of("UTILIZAWEBSERVICEPROTESTO", "N"));
        }
    }

    /**
     * Batch group 13, CENPROT-MS: the protests of a lot go to the central (GERAR_PROTESTO_CENPROTMS, by the stand-in,
     * which takes each title with its CDA's PDF), one sent again is refused; then their status is asked
     * (CONSULTAR_PROTESTO_CENPROTMS): each protest takes the central's situation and its occurrence.
     */
    @Test
    void protestosEnviadosAoCenprotEConsultados() throws Exception {
        List<Long> cdas = cdasEmitidas("Olga Cenprot", "Ivo Cenprot");
        layouts();
        long lote = jdbc.queryForObject("select idlotecda from triblotecdaitem where iddocumento = ?", Long.class,
                cdas.get(0));
        fiscal().post("/api/lotes-cda/protestar-lote/" + lote, null).ok();
        List<Long> protestos = jdbc.queryForList("select idprotesto from tribprotesto where idjobgeracao = ? order by "
                + "idprotesto", Long.class, completed(JobType.GERACAO_PROTESTO_LOTE_CDA).getId());
        parametrosProtesto(Map.of("UTILIZAWEBSERVICEPROTESTO", "N", "CENPROTMS_HABILITADO", "S",
                "CENPROTMS_URL_WEBSERVICE", STUBS.get(br.com.ralronex.stubs.protesto.CenprotMsStandIn.URL_SETTING),
                "CENPROTMS_USUARIO", br.com.ralronex.stubs.protesto.CenprotMsStandIn.USUARIO,
                "CENPROTMS_SENHA", br.com.ralronex.stubs.protesto.CenprotMsStandIn.SENHA,
                "CENPROTMS_APRESENTANTE", "PMC", "CENPROTMS_TIMEOUT", "30000"));
        try {
            fiscal().post("/api/protesto/enviar-lote-cenprotms", Map.of("idsProtesto", protestos)).ok();
            completed(JobType.GERAR_PROTESTO_CENPROTMS);
            String situacoes = "select situacaocenprotms from tribprotesto where idprotesto in (" + protestos.get(0) + ", "
                    + protestos.get(1) + ")";
            // After the batch send, every protest of the lot is marked EC.
            assertThat(jdbc.queryForList(situacoes, String.class)).containsOnly("EC");
            // The local mark is cleared, yet the resend below is still refused as already sent, so
            // that check does not depend on this column.
            jdbc.update("update tribprotesto set situacaocenprotms = null where idprotesto = ?", protestos.get(0));
            // A refused resend still answers with success; the refusal is only in its mensagem.
            assertThat(fiscal().post("/api/protesto/enviar-cenprotms/" + protestos.get(0), null).ok()
                    .path("mensagem").asText()).contains("já enviado");

            fiscal().post("/api/protesto/consultar-lote-status-async", Map.of("idsProtesto", protestos)).ok();
            completed(JobType.CONSULTAR_PROTESTO_CENPROTMS);
            // The status query moves both protests to EN and records one EN occurrence each, two
            // in total over the pair.
            assertThat(jdbc.queryForList(situacoes, String.class)).containsOnly("EN");
            assertThat(jdbc.queryForObject("select count(*) from tribprotestoocorrenciacenprot where idprotesto in ("
                    + protestos.get(0) + ", " + protestos.get(1) + ") and status = 'EN'", Long.class)).isEqualTo(2);
        } finally {
            // Only the enable switch is reset; the other CENPROT-MS settings stay as set.
            parametrosProtesto(Map.of("CENPROTMS_HABILITADO", "N"));
        }
    }
}
