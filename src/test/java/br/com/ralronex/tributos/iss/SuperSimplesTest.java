/*
 * Tests both Simples Nacional imports. The request test uploads two fresh CNPJs, waits for import
 * and processing, and checks that both are stored in file order and both barred. It also checks
 * that one scan produced a file and the request reads PROCESSADO, and that a second upload of the
 * same bytes is refused with the first request's id. The events test uploads a header and two
 * lines and checks each stored line's CNPJ, event, effect date and the two option numbers.
 */
package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * Group 56 and batch 19 (Simples Nacional): the Receita's file of option requests, sent to the program, is stored in
 * the Único's file storage and read by IMPORTACAO_ARQUIVO_SUPER_SIMPLES (one row per CNPJ), which then starts
 * PROCESSAMENTO_ARQUIVO_SUPER_SIMPLES: a CNPJ without a business register is barred, and the file of barred CNPJs goes
 * to the file storage. The same file is refused a second time. The file of events is read by
 * IMPORTACAO_ARQUIVO_SUPER_SIMPLES_EVENTO, one row per line after its header.
 */
class SuperSimplesTest extends DebitosTest {


    @Test
    void optionRequestsAreImportedAndCnpjsWithoutRegisterBarred() {
        entidadePrincipal();
        parametro("CODIGOTOM", "7777");
        parametro("VALIDATODOSCADASTROSCNPJVEDADO", "N");
        if (!api.get("/api/super-simples/arquivo-parametros").json().hasNonNull("setor")) {
            parametro("SIMPLESNACTIPOENTEFEDERATIVO", "M");
            api.post("/api/super-simples/arquivo-parametros",
                    SimplesNacionalParametrosTest.parametros("pendências cadastrais")).ok();
        }
        String primeiro = cnpj();
        String segundo = cnpj();
        // Each line is a CNPJ followed by 7777, the TOM code set in CODIGOTOM above.
        byte[] arquivo = (primeiro + "7777\r\n" + segundo + "7777\r\n").getBytes(StandardCharsets.UTF_8);

        long id = api.upload("/api/super-simples/importar", "simples.txt", arquivo).ok().path("id").asLong();
        assertCompleted(JobType.IMPORTACAO_ARQUIVO_SUPER_SIMPLES);
        assertCompleted(JobType.PROCESSAMENTO_ARQUIVO_SUPER_SIMPLES);
        assertThat(jdbc.queryForList("select cnpj from tribsupersimplessoliccnpj where idsolicitacao = ? order by sequencia",
                String.class, id)).containsExactly(primeiro, segundo);
        // Both CNPJs are barred because no business register was created for either.
        assertThat(jdbc.queryForList("select cnpj from tribsupersimpsoliccnpjvedados where idsolicitacao = ?"
                + " order by sequencia", String.class, id)).containsExactly(primeiro, segundo);
        assertThat(jdbc.queryForObject("select count(*) from tribsupersimplessolicvarredura where idsolicitacao = ?"
                + " and idarquivo is not null", Long.class, id)).isEqualTo(1);
        assertThat(api.get("/api/super-simples/" + id).ok().path("situacao").asText()).isEqualTo("PROCESSADO");

        // The same bytes under another file name are still refused, so a repeated file is
        // recognized by its content and not by its name.
        Api.Response outraVez = api.upload("/api/super-simples/importar", "simples-de-novo.txt", arquivo);
        assertThat(outraVez.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(outraVez.body()).contains("Esse arquivo já foi importado na solicitação " + id);
    }

    @Test
    void eventsFileIsImported() {
        // on conflict do nothing lets the fixed code 9911 be inserted on every run, whether or not
        // an earlier run left it.
        jdbc.update("insert into tribsupersimplesevento (evento, descricao) values (9911, 'Opção pelo Simples Nacional')"
                + " on conflict do nothing");
        String primeiro = cnpj();
        String segundo = cnpj();
        // The first line fills OPCAO (123) and leaves SIMEI empty, and the second does the reverse
        // (456). Empty numbers are stored as null, which coalesce shows as 0, and dataefeito keeps
        // only the date: the first row reads <cnpj>:9911:<date>:123:0.
        String arquivo = "CNPJ|EVENTO|UA|EFEITO|FATO|OCORRENCIA|UF|MUNICIPIO|NATUREZA|OPCAO|SIMEI|PROC ADM|PROC JUD|OBS|TIPO\n"
                + primeiro + "|9911|1|2026-01-01 00:00:00|2025-12-20 00:00:00|2025-12-20 10:30:00|PR|7777|2062|123||"
                + "PA-1||Opção deferida|I\n"
                + segundo + "|9911|1|2026-02-01 00:00:00|2026-01-20 00:00:00|2026-01-20 11:00:00|PR|7777|2062||456|||"
                + "Opção deferida|I\n";

        long id = api.upload("/api/super-simples-eventos/importar", "eventos.txt",
                arquivo.getBytes(StandardCharsets.UTF_8)).ok().path("id").asLong();
        assertCompleted(JobType.IMPORTACAO_ARQUIVO_SUPER_SIMPLES_EVENTO);
        assertThat(jdbc.queryForList("select cnpj || ':' || evento || ':' || dataefeito || ':' || coalesce(numeroopcao, 0)"
                + " || ':' || coalesce(numeroopcaosimei, 0) from tribsupersimplesarqeventocnpj where idarquivoevento = ?"
                + " order by sequencia", String.class, id))
                .containsExactly(primeiro + ":9911:2026-01-01:123:0", segundo + ":9911:2026-02-01:0:456");
    }

    private void assertCompleted(JobType job) {
        completed(job);
    }
}
