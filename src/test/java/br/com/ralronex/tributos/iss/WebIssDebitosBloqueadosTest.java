package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 55 (WebISS): the blocked debts file (registro 312) of a day is downloaded from WebISS (stand-in) and its
 * records kept line by line, each checked before its debt is made: one without competence and one with an impossible
 * due date are kept with their inconsistency. Reprocessing the file runs again the records still without a debt,
 * from what is stored: once the due date is corrected, that record passes its date check.
 */
class WebIssDebitosBloqueadosTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void blockedDebtsFileIsImportedAndReprocessed() throws Exception {
        entidadePrincipal();
        if (jdbc.queryForObject("select count(*) from tribwebissparametro", Long.class) == 0) {
            jdbc.update("insert into tribwebissparametro (id, urlacesso, token) values (1, ?, ?)",
                    STUBS.get("webiss.stand-in.url"), STUBS.get("webiss.stand-in.token"));
        }
        // a day no file was imported for yet
        LocalDate dia = jdbc.queryForObject("select coalesce(min(datainicioconsulta), date '2015-01-01') - 1 from"
                + " tribwebissarquivo", LocalDate.class);
        Path pasta = Path.of(STUBS.get("webiss.stand-in.dir"), "312");
        Files.createDirectories(pasta);
        Files.write(pasta.resolve(dia + ".txt"), List.of("0|000|" + dia.format(DateTimeFormatter.BASIC_ISO_DATE),
                "1|312|" + cnpj() + "|1|1|1|1|||BRL|100.00|100.00|20230210",
                "2|312|" + cnpj() + "|1|1|1|1|2023|1|BRL|100.00|100.00|20230230"), StandardCharsets.UTF_8);

        api.get("/api/webiss/importar-arquivo-debitos-bloqueados?dataBloqueio=" + dia).ok();

        long arquivo = aguardarArquivo(dia);
        assertThat(inconsistencias(arquivo)).containsExactly("ANO_OU_MES_COMPETENCIA_NULO",
                "DATA_VENCIMENTO_INVALIDA");

        jdbc.update("update tribwebissregistro312 set datavencimento = '20230210' where idarquivo = ? and numlinha = 2",
                arquivo);
        api.get("/api/webiss/reprocessar-arquivo/312/" + arquivo).ok();
        List<String> depois = inconsistencias(arquivo);
        assertThat(depois.get(0)).isEqualTo("ANO_OU_MES_COMPETENCIA_NULO");
        assertThat(depois.get(1)).isNotNull().isNotEqualTo("DATA_VENCIMENTO_INVALIDA");
    }

    private List<String> inconsistencias(long arquivo) {
        JsonNode registros = api.get("/api/webiss/registro312/search?sort=numLinha&search=idArquivo==" + arquivo)
                .ok().path("content");
        return values(registros, "inconsistencia");
    }

    private long aguardarArquivo(LocalDate dia) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            List<Long> ids = jdbc.queryForList("select id from tribwebissarquivo where datainicioconsulta = ? and"
                    + " tiporegistro = '312'", Long.class, dia);
            if (!ids.isEmpty() && jdbc.queryForObject("select count(*) from tribwebissregistro312 where idarquivo = ?"
                    + " and inconsistencia is not null", Long.class, ids.get(0)) == 2) {
                return ids.get(0);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the blocked debts file of " + dia + " was not imported");
    }
}
