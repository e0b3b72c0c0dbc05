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
 * Group 55 (WebISS): the payments file (registro 338) of a period is downloaded from WebISS (stand-in) with the
 * parameter's token and its records of the period are kept line by line; each record is checked before its debt and
 * payment are made, and one without write-off or refusal motive, or without competence, is kept with its
 * inconsistency and a log line; a record credited outside the period is not part of the file.
 */
class WebIssTest extends IntegrationTest {

    private static final DateTimeFormatter AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void paymentsFileOfThePeriodIsImportedAndItsRecordsChecked() throws Exception {
        entidadePrincipal();
        jdbc.update("delete from tribwebissparametro");
        jdbc.update("insert into tribwebissparametro (id, urlacesso, token) values (1, ?, ?)",
                STUBS.get("webiss.stand-in.url"), STUBS.get("webiss.stand-in.token"));
        LocalDate credito = LocalDate.of(2021, 3, 10);
        Path pasta = Path.of(STUBS.get("webiss.stand-in.dir"), "338");
        Files.createDirectories(pasta);
        Files.write(pasta.resolve("pagamentos-" + System.nanoTime() + ".txt"), List.of(
                "0|000|" + credito.format(AAAAMMDD),
                registro("9001", "11222333000181", "2021", "2", credito, "", ""),
                registro("9002", "11222333000181", "", "", credito, "1", ""),
                registro("9003", "11222333000181", "2021", "1", credito.minusMonths(1), "1", "")),
                StandardCharsets.UTF_8);

        api.get("/api/webiss/importar-arquivo?dataInicio=" + credito + "&dataFinal=" + credito).ok();

        JsonNode arquivo = aguardarArquivo();
        JsonNode registros = api.get("/api/webiss/registro338/search?search=idArquivo==" + arquivo.path("id").asLong())
                .ok().path("content");
        assertThat(values(registros, "numDocumento")).containsExactlyInAnyOrder("9001", "9002");
        assertThat(values(registros, "inconsistencia"))
                .containsExactlyInAnyOrder("REGISTRO_SEM_MOTIVO_BAIXA_E_RECUSA", "ANO_OU_MES_COMPETENCIA_NULO");
    }

    /** A 338 record: numDocumento, the CNPJ that pays, competence, credit date and write-off/refusal motives. */
    private static String registro(String documento, String cnpj, String ano, String mes, LocalDate credito,
            String motivoBaixa, String motivoRecusa) {
        String data = credito.format(AAAAMMDD);
        return String.join("|", "0", "338", documento, cnpj, "1", ano, mes, "150.00", "150.00", "0", "0", "0",
                "150.00", "0", data, data, data, data, "BRL", "1900" + documento, "001", "1234", "1", motivoBaixa,
                motivoRecusa, "1");
    }

    private JsonNode aguardarArquivo() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            JsonNode arquivos = api.get("/api/webiss/search").ok().path("content");
            if (arquivos.size() > 0 && api.get("/api/webiss/registro338/search?search=idArquivo=="
                    + arquivos.get(0).path("id").asLong()).ok().path("content").size() == 2) {
                return arquivos.get(0);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the WebISS file was not imported: " + api.get("/api/webiss/search").body());
    }
}
