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
        long lote = jdbc.queryForObject("select idlotecda from triblotecdaitem where iddocumento = ?", Long.class,
                cdas.get(0));

        fiscal().post("/api/lotes-cda/protestar-lote/" + lote, null).ok();
        long execucao = completed(JobType.GERACAO_PROTESTO_LOTE_CDA).getId();

        List<Long> protestos = jdbc.queryForList("select p.idprotesto from tribprotesto p join tribdocumento d on "
                + "d.documento = p.documento and d.exercicio = p.exerciciodocumento and d.tipodocumento = p.tipodocumento "
                + "where d.idkey in (?, ?) and p.idjobgeracao = ?", Long.class, cdas.get(0), cdas.get(1), execucao);
        assertThat(protestos).hasSize(2);
        // the lot is marked protested once the painel (stand-in) took the job's notification
        assertThat(jdbc.queryForObject("select situacao from triblotecda where id = ?", Integer.class, lote))
                .isEqualTo(8);

        if (api.get("/api/parametros-gerais?modulo=05&parametro=UTILIZAWEBSERVICEPROTESTO").status().isError()) {
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", "UTILIZAWEBSERVICEPROTESTO",
                    "valor", "N")).ok();
        }
        fiscal().post("/api/protesto/gerar-remessa", Map.of("idsProtesto", protestos)).ok();
        completed(JobType.GERAR_PROTESTO_REMESSA);
        String itens = "select %s from tribprotestoremessaitem where protesto in (" + protestos.get(0) + ", "
                + protestos.get(1) + ") order by sequencia";
        List<Long> remessa = jdbc.queryForList(String.format(itens, "idprotestoremessa"), Long.class);
        assertThat(remessa).hasSize(2).containsOnly(remessa.get(0));

        String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        String retorno = linha("0", 44, hoje + "BFOSDTTPR00000100020002") + "\n"
                + linha("1", 447, "00000007700" + hoje) + "\n" + linha("1", 447, "00000007710" + hoje) + "\n"
                + linha("9", 0, "") + "\n";
        assertThat(fiscal().upload("/api/protesto-remessa/" + remessa.get(0) + "/importar-arquivo-retorno", "retorno.txt",
                linha("0", 44, "31132026").getBytes(StandardCharsets.ISO_8859_1)).body())
                .contains("A data do movimento está inválida.");
        fiscal().upload("/api/protesto-remessa/" + remessa.get(0) + "/importar-arquivo-retorno", "retorno.txt",
                retorno.getBytes(StandardCharsets.ISO_8859_1)).ok();
        completed(JobType.IMPORTACAO_ARQUIVO_RETORNO_REMESSA);
        assertThat(jdbc.queryForList(String.format(itens, "protocolo"), Long.class)).containsExactly(770L, 771L);
    }

    /** A 600-character line of the CRA layout: this record kind, then this text from this (0-based) position. */
    private static String linha(String registro, int posicao, String texto) {
        StringBuilder linha = new StringBuilder(registro + " ".repeat(599));
        linha.replace(posicao, posicao + texto.length(), texto);
        return linha.substring(0, 600);
    }

    /**
     * INTEGRACAO_CONFIRMACAO_RETORNO_CRA, started by its routine (INTEGRACAO_CONFIRMACAO_CRA): the confirmation file of
     * today's remittance is asked of the CRA (its stand-in), which has received none and answers that the file does not
     * exist, so no file is recorded; as does the return file, by its routine (INTEGRACAO_RETORNO_CRA).
     */
    @Test
    void confirmacaoDoCraSemRemessaDoDia() {
        String url = STUBS.get(br.com.ralronex.stubs.protesto.CraStandIn.URL_SETTING);
        for (String[] parametro : new String[][] {{"CODIGOCONVENIO", "F18"}, {"URLWEBSERVICEPROTESTO", url},
                {"USUARIOWEBSERVICEPROTESTO", "prefeitura"}, {"SENHAWEBSERVICEPROTESTO", "segredo"}}) {
            if (api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro[0]).status().isError()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro[0], "valor", parametro[1])).ok();
            }
        }
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario,"
                + " datacriacao) values (991801, 'Confirmação do CRA', 'INTEGRACAO_CONFIRMACAO_CRA', '0 0 7 * * ?', true,"
                + " false, 'TESTE', current_date) on conflict do nothing");

        api.put("/api/agendamento-rotina/991801/executar", null).ok();

        long execucao = completed(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA).getId();
        assertThat(jdbc.queryForObject("select sum(write_count) from trib_step_execution where job_execution_id = ?",
                Long.class, execucao)).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(*) from tribprotestocraarqcontrole where dataarquivo = current_date "
                + "and tipoarquivo = 'CONFIRMACAO'", Long.class)).isZero();

        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario,"
                + " datacriacao) values (991802, 'Retorno do CRA', 'INTEGRACAO_RETORNO_CRA', '0 0 8 * * ?', true,"
                + " false, 'TESTE', current_date) on conflict do nothing");
        api.put("/api/agendamento-rotina/991802/executar", null).ok();
        assertThat(completed(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA).getJobParameters().getString("tipoArquivo"))
                .isEqualTo("RETORNO");
        assertThat(jdbc.queryForObject("select count(*) from tribprotestocraarqcontrole where dataarquivo = current_date "
                + "and tipoarquivo = 'RETORNO'", Long.class)).isZero();
    }
}
