package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 55 (WebISS): the payments file (registro 338) of a period is downloaded from WebISS (stand-in) with the
 * parameter's token and its records of the period are kept line by line; each record is checked before its debt and
 * payment are made: one paid through a bank and agency that WebISS payments are not configured for, one without
 * write-off or refusal motive and one without competence are kept with their inconsistency; a record credited outside
 * the period is not part of the file.
 */
class WebIssTest extends IntegrationTest {

    private static final DateTimeFormatter AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void paymentsFileOfThePeriodIsImportedAndItsRecordsChecked() throws Exception {
        long entidade = entidadePrincipal();
        jdbc.update("delete from tribwebissparametro");
        jdbc.update("insert into tribwebisscontabancaria (id, codigobanco, codigoagencia, convenio) values (1, '001',"
                + " '1234', ?) on conflict do nothing", convenio(entidade));
        jdbc.update("insert into tribwebissparametro (id, urlacesso, token) values (1, ?, ?)",
                STUBS.get("webiss.stand-in.url"), STUBS.get("webiss.stand-in.token"));
        LocalDate credito = LocalDate.of(2021, 3, 10);
        Path pasta = Path.of(STUBS.get("webiss.stand-in.dir"), "338");
        Files.createDirectories(pasta);
        try (Stream<Path> anteriores = Files.list(pasta)) {
            for (Path anterior : anteriores.toList()) {
                Files.delete(anterior);
            }
        }
        Files.write(pasta.resolve("pagamentos-" + System.nanoTime() + ".txt"), List.of(
                "0|000|" + credito.format(AAAAMMDD),
                registro("9001", "001", "2021", "2", credito, ""),
                registro("9002", "001", "", "", credito, "1"),
                registro("9003", "001", "2021", "1", credito.minusMonths(1), "1"),
                registro("9004", "237", "2021", "2", credito, "1")),
                StandardCharsets.UTF_8);

        api.get("/api/webiss/importar-arquivo?dataInicio=" + credito + "&dataFinal=" + credito).ok();

        JsonNode arquivo = aguardarArquivo();
        JsonNode registros = api.get("/api/webiss/registro338/search?search=idArquivo==" + arquivo.path("id").asLong())
                .ok().path("content");
        assertThat(values(registros, "numDocumento")).containsExactlyInAnyOrder("9001", "9002", "9004");
        assertThat(values(registros, "inconsistencia")).containsExactlyInAnyOrder("REGISTRO_SEM_MOTIVO_BAIXA_E_RECUSA",
                "ANO_OU_MES_COMPETENCIA_NULO", "BANCO_NAO_CONFIGURADO");
    }

    /** A 338 record of a guide paid through this bank (agency 1234): competence, credit date, write-off motive. */
    private static String registro(String documento, String banco, String ano, String mes, LocalDate credito,
            String motivoBaixa) {
        String data = credito.format(AAAAMMDD);
        return String.join("|", "0", "338", documento, "11222333000181", "1", ano, mes, "150.00", "150.00", "0", "0",
                "0", "150.00", "0", data, data, data, data, "BRL", "1900" + documento, banco, "1234", "1", motivoBaixa,
                "", "1");
    }

    /** A convênio of bank 1 on a new account, through which WebISS payments are credited. */
    private long convenio(long entidade) {
        if (api.get("/api/bancos/1").json().path("id").isMissingNode()) {
            api.post("/api/bancos", Map.of("id", 1, "descricao", "Banco do Brasil")).ok();
        }
        JsonNode agencia = api.post("/api/agencia", Map.of("banco", Map.of("id", 1), "agencia", "1234",
                "nomeAgencia", "Centro")).ok();
        JsonNode conta = api.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia",
                Map.of("id", agencia.path("id").asLong()), "conta", "55667", "descricao", "ISS WebISS")).ok();
        Map<String, Object> convenio = new HashMap<>();
        convenio.put("entidade", entidade);
        convenio.put("descricao", "Arrecadação WebISS");
        convenio.put("tipoCodigoBarras", 1);
        convenio.put("contaBancaria", Map.of("id", conta.path("id").asLong()));
        convenio.put("banco", Map.of("id", 1));
        convenio.put("maximaDiferencaValor", 0);
        convenio.put("maximaDiferencaPercentual", 0);
        convenio.put("descontoMaximoPermitido", 0);
        return api.post("/api/convenios", convenio).ok().path("id").asLong();
    }

    private JsonNode aguardarArquivo() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            JsonNode arquivos = api.get("/api/webiss/search").ok().path("content");
            if (arquivos.size() > 0 && api.get("/api/webiss/registro338/search?search=idArquivo=="
                    + arquivos.get(0).path("id").asLong()).ok().path("content").size() == 3) {
                return arquivos.get(0);
            }
            Thread.sleep(500);
        }
        throw new AssertionError("the WebISS file was not imported: " + api.get("/api/webiss/search").body());
    }
}
