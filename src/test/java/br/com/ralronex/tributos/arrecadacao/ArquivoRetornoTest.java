/*
 * Sets up one debt with two boleto installments, points a convênio at a fresh number and the
 * FEBRABAN layout, then writes a fixed-width file with an A header, three G payments and a Z
 * trailer. The upload's answer and direct queries on tribpagamentolote and
 * tribbaixaautomaticadetalhe check the lot and its lines, before and after the verify call. Shared
 * helpers and state (api, fiscal(), jdbc, EXERCICIO) come from DebitosTest. The convênio found by
 * its description must exist once the debt is set up.
 */
package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * REST group 28: a bank's return file (FEBRABAN arrecadação, CNAB 150) of a convênio is imported through the AISE
 * stand-in (tpagamentos/ImportarArquivoBancario): a payment lot of the file's credit date with a line per payment,
 * the boletos found by their bar codes and one unknown bar code kept; verifying the lot validates the two boletos and
 * finds no boleto for the third line. The same file imported again is refused.
 */
class ArquivoRetornoTest extends DebitosTest {

    /**
     * Dates in the file take eight digits, year first.
     */
    private static final DateTimeFormatter AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Test
    void returnFileOfTheBankBecomesALotWithALinePerPayment() throws Exception {
        long cadastro = avulso("Rui Retorno", "31844217086");
        // The two amounts give installments 1 and 2, and each gets one boleto below.
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXRET"), "TXRET", 40.00, 60.00);
        List<JsonNode> emitidos = List.of(boleto(debito, 1), boleto(debito, 2));
        List<String> codigos = emitidos.stream().map(boleto -> boleto.path("codigoBarras").asText()).toList();
        // max(id) takes the newest convênio when several share this description.
        long convenio = jdbc.queryForObject("select max(id) from tribconvenio where descricao = 'Convênio DAM TXRET'",
                Long.class);
        // A number unique to this run, so only this convênio matches the header: at 5123456789 ms
        // it is RET123456789.
        String numeroConvenio = "RET" + System.currentTimeMillis() % 1_000_000_000L;
        // The JSON Patch sets the number the header carries and the return layout, so the import
        // finds this convênio and reads the file as FEBRABAN.
        api.patch("/api/convenios/" + convenio, List.of(Map.of("op", "replace", "path", "/numeroConvenio", "value",
                numeroConvenio), Map.of("op", "replace", "path", "/modeloArquivoRetorno", "value", modeloFebraban()))).ok();

        // Paid yesterday; pagamento() writes the credit date as the next day, which is today and
        // what datacredito must hold.
        LocalDate pago = LocalDate.now().minusDays(1);
        // The first 30 characters of a real bar code plus 14 nines keep the 44-character width but
        // match no boleto.
        String desconhecido = codigos.get(0).substring(0, 30) + "99999999999999";
        // Header A carries the convênio number padded to 20 columns and file sequence 000001. The
        // trailer counts 5 records (header, three G lines, trailer) and the total in cents over 17
        // digits: boletos of 40.00 and 60.00 plus 12.34 make 112.34, written 00000000000011234.
        String arquivo = String.format("A2%-20s%-20s001%-20s%s%06d05%-17s%52s%n", numeroConvenio, "MUNICIPIO DE TESTE",
                "BANCO DO BRASIL", LocalDate.now().format(AAAAMMDD), 1, "CODIGO DE BARRAS", "")
                + pagamento(pago, codigos.get(0), valor(emitidos.get(0)), 1)
                + pagamento(pago, codigos.get(1), valor(emitidos.get(1)), 2)
                + pagamento(pago, desconhecido, new BigDecimal("12.34"), 3)
                + String.format("Z%06d%017d%126s%n", 5, valor(emitidos.get(0)).add(valor(emitidos.get(1)))
                        .add(new BigDecimal("12.34")).movePointRight(2).longValueExact(), "");

        // Encoded as ISO-8859-1, one byte per character. The nomeArquivoRetorno value is what the
        // lot's nomearquivo is checked against.
        JsonNode importado = fiscal().upload("/api/pagamento-lotes/importar-arquivo-retorno", "file", "RET.txt",
                arquivo.getBytes(StandardCharsets.ISO_8859_1), Map.of("nomeArquivoRetorno", "RET.txt")).ok();
        // All three G records share one credit date, so they form a single lot.
        assertThat(importado.path("quantidadeLotesGerados").asLong()).isEqualTo(1);
        JsonNode lote = importado.path("lotesGerados").path(0);
        // The lot's composite key, reused as bind values by every query below.
        Object[] doLote = {lote.path("entidade").asLong(), lote.path("exercicio").asLong(), lote.path("lote").asLong()};
        // numerobaixas counts all three G lines, the unknown bar code included, and datacredito is
        // the payment date plus one day.
        assertThat(jdbc.queryForMap("select tipo, situacaolote, datacredito, numerobaixas, nomearquivo, arquivohash"
                + " is not null hash from tribpagamentolote where entidade = ? and exercicio = ? and lote = ?", doLote))
                .containsEntry("tipo", "A").containsEntry("situacaolote", "A").containsEntry("numerobaixas", 3L)
                .containsEntry("datacredito", java.sql.Date.valueOf(pago.plusDays(1))).containsEntry("nomearquivo", "RET.txt")
                .containsEntry("hash", true);
        // Each line is rendered as bloqueto/valorpago/situacao, with '-' where no boleto matched,
        // in file order.
        String linhas = "select coalesce(bloqueto::text, '-') || '/' || valorpago || '/' || situacao"
                + " from tribbaixaautomaticadetalhe where entidade = ? and exercicio = ? and lote = ? order by sequenciaarquivo";
        // Before verification every line is in situation I, the unmatched one too, and the values
        // compare as text, so they need the two decimals valor() gives.
        assertThat(jdbc.queryForList(linhas, String.class, doLote)).containsExactly(emitidos.get(0).path("bloqueto")
                .asText() + "/" + valor(emitidos.get(0)) + "/I", emitidos.get(1).path("bloqueto").asText() + "/"
                + valor(emitidos.get(1)) + "/I", "-/12.34/I");

        parametro("INTEGRADOFINTEL", "N");
        parametro("INTEGRADOLAUDOMGA", "N");
        fiscal().post("/api/pagamento-lotes/" + doLote[0] + "/" + doLote[1] + "/" + doLote[2] + "/verificar", null).ok();
        assertThat(jdbc.queryForList("select situacao || ' ' || mensagem from tribbaixaautomaticadetalhe where entidade = ?"
                + " and exercicio = ? and lote = ? order by sequenciaarquivo", String.class, doLote))
                .containsExactly("V Validado com Sucesso", "V Validado com Sucesso", "E Boleto não Encontrado");

        // The same bytes under the same upload name, without the extra form field, are refused as
        // a duplicate.
        assertThat(fiscal().upload("/api/pagamento-lotes/importar-arquivo-retorno", "file", "RET.txt",
                arquivo.getBytes(StandardCharsets.ISO_8859_1), Map.of()).body()).contains("Duplicidade de arquivo");
    }

    /** The return layout FEBRABAN (code 1) of the tax module, made once. */
    private JsonNode modeloFebraban() {
        // Module 05, layout code 1; an existing one is reused, so repeated runs create it only
        // once.
        List<Long> modelo = jdbc.queryForList("select id from modeloarquivo where modulo = '05' and modeloarquivo = 1",
                Long.class);
        // When the layout exists, its JSON is fetched from the API, which is the shape the
        // convênio patch sends.
        if (!modelo.isEmpty()) {
            return api.get("/api/modelos-arquivos/" + modelo.get(0)).ok();
        }
        return api.post("/api/modelos-arquivos", Map.of("modulo", "05", "modeloArquivo", 1, "descricao", "FEBRABAN"))
                .ok();
    }

    /** A G record: a payment of this bar code and value on this date, credited the next day. */
    private static String pagamento(LocalDate pago, String codigoBarras, BigDecimal valor, int sequencia) {
        // The fields are the account padded to 20, the payment and credit dates, the bar code
        // padded to 44, and the value in cents over 12 digits (40.00 gives 000000004000). Then
        // come a 7-digit zero, the sequence over 8 digits, "0001" padded to 8, a literal 1, "AUT"
        // plus the sequence padded to 23, another 1 and 9 blanks. longValueExact throws if the
        // value has more than two decimals.
        return String.format("G%-20s%s%s%-44s%012d%07d%08d%-8s1%-23s1%9s%n", "CONTA 12345", pago.format(AAAAMMDD),
                pago.plusDays(1).format(AAAAMMDD), codigoBarras, valor.movePointRight(2).longValueExact(), 0, sequencia,
                "0001", "AUT" + sequencia, "");
    }

    private static BigDecimal valor(JsonNode boleto) {
        // setScale(2) has no rounding mode, so a value with more decimals throws
        // ArithmeticException; the fixed scale makes 40 print as 40.00.
        return boleto.path("valorAPagar").decimalValue().setScale(2);
    }

    /**
     * Emits the boleto of one installment of the debt and returns the first element of the answer
     * array.
     */
    private JsonNode boleto(JsonNode debito, int parcela) throws Exception {
        return fiscal().post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                        debito.path("divida").asLong(), "subdivida", 0, "parcela", parcela)))).ok().path(0);
    }
}
