/*
 * Both tests run as tenant oxy against a database that outlives runs, so every fixture is either
 * reused, made conditional, or given a unique value. The report test writes a legacy SQL row
 * straight into that database. It then prints the report through the generic print route while the
 * datasource property points there, and reads the PDF text back. The CNAB test builds a bank, an
 * agency, an account and an agreement, then builds a return file in memory from a header record
 * and three T/U segment pairs. It uploads the file, checks the two lots and their detail rows in
 * the database, and re-uploads the same bytes to check that the duplicate is refused.
 */
package br.com.ralronex.tributos.modos;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

import br.com.ralronex.tributos.support.Api;

/**
 * Paths the console's per-tenant feature toggles open (read only with a tenant on the thread): for a tenant with
 * USE_REPORT_SERVER on, a report of the legacy register is printed by the report server (stand-in) from its stored SQL;
 * with IMPORTA_ARQUIVO_RETORNO_OXY on, a CNAB 240 return file is imported by the program itself (no AISE): a lot of the
 * settlements (movement 06) per credit date, one of the other occurrences per payment date, entries 02 dropped.
 */
class MultiTenantFeaturesTest extends MultiTenantIntegrationTest {

    @Test
    void legacyReportIsPrintedByTheReportServer() throws Exception {
        // The report number appears again in the PDF heading the test expects.
        int relatorio = 6202;
        in(TENANT_OXY).get("/api/entidades/principal/entidade");
        // on conflict do nothing keeps the row from an earlier run and stops a second insert from
        // failing. The stored SQL holds a $[BAIRRO] placeholder, which the expected text shows
        // replaced by the BAIRRO screen variable.
        jdbc(DATABASE_A).update("insert into relrelatoriosql (modulo, tiporelatorio, relatorio, sql, main, subreportname,"
                + " principal, sqltext, dadosinternossistema) values ('05', 0, ?, 1, 'S', 'contribuintes', 'S', ?, 'N')"
                + " on conflict do nothing", relatorio, "select 'Contribuintes de $[BAIRRO]' as titulo, 3 as quantidade");
        // Parameters and screen variables are sent as lines of the form KEY=VALUE, each ending
        // with a newline.
        Map<String, Object> pedido = Map.of("modulo", "05", "tipoRelatorio", "SISTEMA", "relatorio", relatorio,
                "listParametros", "EXERCICIO=2026\n", "listVariaveisAmbienteTela", "BAIRRO=Centro\n");
        // the report server's stand-in runs the SQL on the tenant's database
        String antes = System.setProperty("spring.datasource.url", DATABASE_A);
        try (PDDocument pdf = PDDocument.load(in(TENANT_OXY).bytes(HttpMethod.POST,
                "/api/relatorios/imprimir-relatorio-generico", pedido))) {
            assertThat(new PDFTextStripper().getText(pdf)).contains("Relatório 6202 (módulo 05, tipo S)",
                    "EXERCICIO: 2026", "contribuintes", "titulo: Contribuintes de Centro; quantidade: 3");
        } finally {
            // This restores the earlier datasource URL, or clears the property if none was set,
            // even when printing fails.
            if (antes == null) {
                System.clearProperty("spring.datasource.url");
            } else {
                System.setProperty("spring.datasource.url", antes);
            }
        }
    }

    @Test
    void cnab240ReturnFileIsImportedByTheProgram() {
        Api oxy = in(TENANT_OXY);
        Api.Response principal = oxy.get("/api/entidades/principal/entidade");
        // The entity found by the lookup is reused; otherwise a new principal entity is created
        // and its id is used.
        long entidade = principal.status() == HttpStatus.OK ? principal.json().path("id").asLong() : oxy.post(
                "/api/entidades", Map.of("nome", ENTIDADE_NOME, "principal", true, "cnpj", ENTIDADE_CNPJ,
                        "unidadeFederacao", "PR")).ok().path("id").asLong();
        // The bank is created only when the lookup's JSON has no id.
        if (oxy.get("/api/bancos/104").json().path("id").isMissingNode()) {
            oxy.post("/api/bancos", Map.of("id", 104, "descricao", "Caixa")).ok();
        }
        // The agency number comes from nanoTime modulo 100000, so each run adds a different agency
        // to the persistent database.
        JsonNode agencia = oxy.post("/api/agencia", Map.of("banco", Map.of("id", 104), "agencia",
                String.valueOf(System.nanoTime() % 100_000), "nomeAgencia", "Centro")).ok();
        JsonNode conta = oxy.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia", agencia, "conta",
                "5678", "descricao", "Arrecadação")).ok();
        // Six zero-padded digits, so a remainder of 42 gives "000042"; the same number goes into
        // the header, the agreement, and every nosso número.
        String numero = String.format("%06d", System.nanoTime() % 1_000_000);
        Map<String, Object> convenio = new HashMap<>(Map.of("entidade", entidade, "descricao", "Convênio CNAB " + numero,
                "tipoCodigoBarras", 1, "contaBancaria", Map.of("id", conta.path("id").asLong()), "banco", Map.of("id", 104),
                "codigoCedente", "1234", "numeroConvenio", numero, "maximaDiferencaValor", 0,
                "maximaDiferencaPercentual", 0, "descontoMaximoPermitido", 0));
        oxy.post("/api/convenios", convenio).ok();

        // The payment is dated two days back, and the settlement is credited one day after it.
        LocalDate pago = LocalDate.now().minusDays(2);
        // The header carries the agreement number at index 58. Each detail then adds a two-digit
        // suffix to its nosso número: 01 for the movement-06 settlement of 150_00 centavos
        // (150.00), 02 for the movement-09 entry with no credit date, and 03 for the movement-02
        // entry.
        String arquivo = registro(' ', Map.of(58, numero)) + detalhe("06", numero + "01", 150_00, pago, pago.plusDays(1))
                + detalhe("09", numero + "02", 0, pago, null) + detalhe("02", numero + "03", 0, pago, null);
        JsonNode importado = oxy.upload("/api/pagamento-lotes/importar-arquivo-retorno", "file", "RET240.txt",
                arquivo.getBytes(StandardCharsets.ISO_8859_1), Map.of("nomeArquivoRetorno", "RET240.txt")).ok();

        // There are two lots: the settlement grouped under its credit date and the movement-09
        // entry under its payment date. The movement-02 entry adds none.
        assertThat(importado.path("quantidadeLotesGerados").asLong()).isEqualTo(2);
        // Each lot and its detail row are joined into one space-separated string, so a single
        // assertion can compare everything.
        String lote = "select l.datacredito || ' ' || l.numerobaixas || ' ' || l.nomearquivo || ' ' || d.nossonumero || ' '"
                + " || d.valorpago || ' ' || d.situacao from tribpagamentolote l join tribbaixaautomaticadetalhe d on"
                + " d.entidade = l.entidade and d.exercicio = l.exercicio and d.lote = l.lote"
                + " where l.entidade = ? and l.exercicio = ? and l.lote = ?";
        JsonNode[] lotes = {importado.path("lotesGerados").path(0), importado.path("lotesGerados").path(1)};
        // The expected values are, in order: the lot date (the credit date for the first lot, the
        // payment date for the second), one baixa each, the file name, the nosso número, the paid
        // value and the detail's situação.
        assertThat(java.util.Arrays.stream(lotes).map(l -> jdbc(DATABASE_A).queryForObject(lote, String.class,
                l.path("entidade").asLong(), l.path("exercicio").asLong(), l.path("lote").asLong())))
                .containsExactly(pago.plusDays(1) + " 1 RET240.txt " + numero + "01 150.00 I",
                        pago + " 1 RET240.txt " + numero + "02 0.00 O");
        // The same bytes are sent again without the nomeArquivoRetorno field, and the response
        // body must carry the duplicate-file message.
        assertThat(oxy.upload("/api/pagamento-lotes/importar-arquivo-retorno", "file", "RET240.txt",
                arquivo.getBytes(StandardCharsets.ISO_8859_1), Map.of()).body()).contains("Duplicidade de arquivo");
    }

    /** A segment T (movement, nosso número) and its segment U (paid value, payment and credit dates). */
    private static String detalhe(String movimento, String nossoNumero, long centavos, LocalDate pago, LocalDate credito) {
        DateTimeFormatter ddmmaaaa = DateTimeFormatter.ofPattern("ddMMyyyy");
        // Offsets are zero-based indexes into the record. Segment T puts the movement at 15, the
        // nosso número at 37 and the payment date at 73. Segment U puts the value as 15
        // zero-padded digits of centavos at 92 (15000 becomes "000000000015000"), the payment date
        // at 137, and the credit date, or eight zeros when there is none, at 145.
        return registro('T', Map.of(15, movimento, 37, nossoNumero, 73, pago.format(ddmmaaaa)))
                + registro('U', Map.of(92, String.format("%015d", centavos), 137, pago.format(ddmmaaaa), 145,
                        credito == null ? "00000000" : credito.format(ddmmaaaa)));
    }

    /** A 240-character record of bank 104 with this segment (column 14) and these fields at their offsets. */
    private static String registro(char segmento, Map<Integer, String> campos) {
        // "104" followed by 237 spaces gives exactly 240 characters; index 13 is the fourteenth
        // column, and the header passes a space there so that column stays blank.
        StringBuilder registro = new StringBuilder("104" + " ".repeat(237));
        registro.setCharAt(13, segmento);
        // replace overwrites exactly as many characters as the value has, so the record stays 240
        // long as long as every field ends inside it.
        campos.forEach((inicio, valor) -> registro.replace(inicio, inicio + valor.length(), valor));
        // Each record ends with CR LF, and the file is these records concatenated.
        return registro + "\r\n";
    }
}
