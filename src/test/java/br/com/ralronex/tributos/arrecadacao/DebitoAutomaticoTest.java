/*
 * Integration tests of automatic debit. The first builds a debt, a debitoAutomatico convênio and
 * the taxpayer's option, checks the option's derived identification and the printed report, then
 * generates the remittance, reads its job with completed, builds the bank file, regenerates it and
 * checks that another generation finds nothing. The second uploads a fixed-width bank file holding
 * one valid and one refused line, and checks the option made, the inconsistency recorded and the
 * answer file returning the refused line.
 */
package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Job of group 29 (débito automático): a taxpayer's option of automatic debit of a debt on a bank convênio gets its
 * identification of origin, its identification is printed (T/controller) with the debt AISE finds for it; the
 * remittance of the convênio (REMESSA_ARQUIVO_DEBITO_AUTOMATICO) issues a boleto for each
 * open parcel of the debts with an option and its file has one E record each; a second remittance finds nothing.
 */
class DebitoAutomaticoTest extends DebitosTest {

    @Test
    void optionOfAutomaticDebitIsIdentifiedAndSentInTheRemittance() throws Exception {
        long entidade = entidadePrincipal();
        long divida = dividaComBoleto("TXDAU");
        long cadastro = avulso("Olga Optante", "11144477735");
        // The remittance assertions below expect parcels 1 and 2 of this debt.
        JsonNode debito = debitoManual(cadastro, divida, "TXDAU", 80.00, 90.00);
        long subDivida = debito.path("subDivida").asLong();

        JsonNode convenio = Convenios.novo(api, entidade, 104, "Caixa", "Débito automático Caixa",
                Map.of("debitoAutomatico", true));
        // The code of payment form 990 is set to '3' before the form is read, so the option
        // carries it and its identificacaoOrigem must end with that digit.
        jdbc.update("update tribformapagamento set codigodebitoautomatico = '3' where formapagamento = 990");
        JsonNode forma = api.get("/api/forma-pagamento/990").ok();

        Map<String, Object> opcao = new HashMap<>();
        opcao.put("entidade", entidade);
        opcao.put("exercicio", EXERCICIO);
        opcao.put("tipoCadastro", 9);
        opcao.put("cadastroGeral", cadastro);
        opcao.put("guiaRecolhimento", divida);
        opcao.put("subDivida", subDivida);
        opcao.put("banco", Map.of("id", 104));
        opcao.put("convenio", convenio);
        opcao.put("formaPagamento", forma);
        opcao.put("agencia", "1234");
        opcao.put("identificacao", "000012345678");
        opcao.put("autorizado", true);
        opcao.put("dataAutorizacao", LocalDate.now().toString());
        JsonNode salva = api.post("/api/debito-automatico-opcao", opcao).ok();
        // With cadastro 42, divida 7 and subDivida 1 the expected start is "09" + "0000000000042"
        // + the exercise + "07" + "01": tipoCadastro padded to two digits, cadastro to thirteen,
        // divida and subDivida to at least two.
        assertThat(salva.path("identificacaoOrigem").asText())
                .startsWith(String.format("09%013d%d%02d%02d", cadastro, EXERCICIO, divida, subDivida))
                .endsWith("3");
        assertThat(salva.path("dataImplantacao").asText()).isEqualTo(LocalDate.now().toString());

        byte[] pdf = api.bytes(HttpMethod.GET, "/api/relatorios/debito-automatico?exercicio=" + EXERCICIO
                + "&tipoCadastro=AVULSO&cadastroGeral=" + cadastro + "&guiaRecolhimento=" + divida + "&subDivida="
                + subDivida + "&opcaoDebitoAutomatico=" + salva.path("id").asLong(), null);
        // The extracted text must hold these labels, the entity name and the cadastro and divida
        // passed in the query.
        try (PDDocument document = PDDocument.load(pdf)) {
            assertThat(new PDFTextStripper().getText(document)).contains("DebitoAutomatico", "Município de Teste",
                    "cadastroGeral: " + cadastro, "guiaRecolhimento: " + divida);
        }

        // The convênio is identified by its "convenio" field, not by "id", both here and in the
        // search below.
        api.post("/api/debito-automatico-remessa/gerar-remessa", Map.of("convenio", convenio.path("convenio").asLong()))
                .ok();
        JsonNode remessas = api.get("/api/debito-automatico-opcao/consulta-remessa?search=convenio=="
                + convenio.path("convenio").asLong()).ok();
        assertThat(remessas.path("content")).hasSize(1);
        JsonNode remessa = remessas.path("content").path(0);
        assertThat(remessa.path("sequenciaArquivoEnvio").asLong()).isZero();
        assertThat(remessa.path("banco").asLong()).isEqualTo(104);
        assertThat(remessa.path("dataEmissao").asText()).isEqualTo(LocalDate.now().toString());

        long idRemessa = completed(JobType.REMESSA_ARQUIVO_DEBITO_AUTOMATICO).getJobParameters().getLong("idRemessa");
        // Only detail rows with a bloqueto are counted, so this proves that a boleto was issued
        // for each of the two parcels.
        assertThat(jdbc.queryForList("select parcela from tribremdebitoautomaticodetalhe where idremdebitoautomatico = ?"
                + " and bloqueto is not null order by parcela", Long.class, idRemessa)).containsExactly(1L, 2L);
        parametro("NOMEENTIDADEDEBITOAUTOMATICO", "MUNICIPIO DE TESTE");
        String arquivo = api.post("/api/debito-automatico-remessa/gerar-arquivo?idRemessa=" + idRemessa, null).body();
        // Four lines: an A1 header, one E record for each of the two parcels, and a last line.
        assertThat(arquivo.lines()).hasSize(4).first().asString().startsWith("A1");
        // Each E record carries "E09" and the cadastro padded to twelve digits; characters 26 to
        // 43 begin with agency 1234 followed by the option's identification 000012345678.
        assertThat(arquivo.lines().skip(1).limit(2)).allMatch(linha -> linha.startsWith("E09" + String.format("%012d", cadastro))
                && linha.substring(26, 44).startsWith("1234000012345678"));

        // generated again, the remittance issues new boletos for the same parcels
        api.post("/api/debito-automatico-remessa/regerar-remessa?idRemessa=" + idRemessa, null).ok();
        // Regenerating refills the same remittance instead of creating a new one.
        assertThat(completed(JobType.REMESSA_ARQUIVO_DEBITO_AUTOMATICO).getJobParameters().getLong("idRemessa"))
                .isEqualTo(idRemessa);
        assertThat(jdbc.queryForList("select parcela from tribremdebitoautomaticodetalhe where idremdebitoautomatico = ?"
                + " and bloqueto is not null order by parcela", Long.class, idRemessa)).containsExactly(1L, 2L);

        // With both parcels already in the remittance, a further generation for the convênio is
        // expected to answer this message.
        assertThat(api.post("/api/debito-automatico-remessa/gerar-remessa", Map.of("convenio",
                convenio.path("convenio").asLong())).body()).contains("Não há itens para gerar");
    }

    @Test
    void bankFileOfOptionsIsImportedAndItsInvalidLinesReported() throws Exception {
        long entidade = entidadePrincipal();
        long divida = novaDivida("TXDAI", "Taxa optada no banco");
        long cadastro = avulso("Paulo Optante", "91717000134");
        long subDivida = debitoManual(cadastro, divida, "TXDAI", 50.00).path("subDivida").asLong();
        // Unique per run and at most nine digits after "DA"; the file header carries it, and the
        // confirmation is later found by it.
        String numeroConvenio = "DA" + System.currentTimeMillis() % 1_000_000_000L;
        Convenios.novo(api, entidade, 237, "Bradesco", "Débito automático Bradesco",
                Map.of("debitoAutomatico", true, "numeroConvenio", numeroConvenio));

        // the payment form of the file's last digit (1, parcels)
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, ordememissao) select 1, 'Parcelas', 1"
                + " where not exists (select 1 from tribformapagamento where formapagamento = 1)");
        // Company identification of the option, 24 characters: with cadastro 42, divida 7 and
        // subDivida 1 it is "09" + "000000000042" + the four-digit exercise + "007" + "001". Each
        // B line appends a payment-form digit to fill 25 columns.
        String empresa = String.format("09%012d%04d%03d%03d", cadastro, EXERCICIO, divida, subDivida);
        String data = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // Header A2 holds the convênio number and the entity name to 20 columns, bank 237, date,
        // sequence 000001 and "04". Each B line adds agency 4321, the bank identification to 14
        // columns, the date and a final "2". The Z trailer counts four records.
        String arquivo = String.format("A2%-20s%-20s237%-20s%s%06d04%-17s%52s%n", numeroConvenio, "MUNICIPIO DE TESTE",
                "BRADESCO", data, 1, "DEBITO AUTOMATICO", "")
                + String.format("B%-25s4321%-14s%s%97s2%n", empresa + "1", "88887777", data, "")
                + String.format("B%-25s4321%-14s%s%97s2%n", empresa + "7", "88886666", data, "")
                + String.format("Z%06d%017d%126s%n", 4, 0, "");
        fiscal().upload("/api/debito-automatico-remessa/importar-arquivos", "files", "optantes.txt",
                arquivo.getBytes(StandardCharsets.ISO_8859_1), Map.of()).ok();

        completed(JobType.IMPORTACAO_ARQUIVO_DEBITO_AUTOMATICO);
        // Only the line ending in 1, the payment form ensured above, becomes an option, with the
        // trimmed identification 88887777 and agency 4321.
        assertThat(jdbc.queryForList("select trim(identificacao) || ' ' || agencia from tribdebitoautomaticoopcao"
                + " where cadastrogeral = ? and guiarecolhimento = ? and subdivida = ?", String.class, cadastro, divida,
                subDivida)).containsExactly("88887777 4321");
        JsonNode confirmacao = api.get("/api/debito-automatico-confirmacao/search?search=codigoConvenio==" + numeroConvenio)
                .ok().path("content");
        assertThat(confirmacao).hasSize(1);
        JsonNode inconsistencias = api.get("/api/debito-automatico-confirmacao/" + confirmacao.path(0).path("id").asLong()
                + "/inconsistencias").ok();
        // The line ending in 7 is refused with this inconsistency and keeps the bank
        // identification it carried.
        assertThat(values(inconsistencias, "inconsistencia")).containsExactly("IR-OPCAO (FORMA PAGAMENTO) INVALIDA");
        assertThat(values(inconsistencias, "identificacaoBanco")).containsExactly("88886666");

        // the file that answers the bank the refused lines: a C record of the line between header and trailer
        String resposta = api.post("/api/debito-automatico-confirmacao/gerar-arquivo-inconsistencia?idArquivo="
                + confirmacao.path(0).path("id").asLong(), null).body();
        assertThat(resposta.lines().map(linha -> linha.substring(0, 1))).containsExactly("A", "C", "Z");
        // The C record repeats the refused line's company identification, payment digit 7
        // included, right after its type.
        assertThat(resposta.lines().skip(1).findFirst().orElseThrow()).startsWith("C" + empresa + "7");
    }
}
