package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import org.springframework.http.HttpStatus;

/**
 * Groups 24, 26 and 27 and batch group 2: a bloqueto of chosen debts issued by the AISE service (SOAP) and its PDF;
 * the boleto models (bank convênio, bar code, instruction) that the program's own boletos are issued with, a boleto
 * issued by the program and its PDF, boletos issued in a lot (GERACAO_BOLETO_EM_LOTE), a lot cancellation of boletos
 * (CANCELAMENTO_BOLETO_EM_LOTE) and the bar code of an Itaú boleto sent to its Pix charge (ALTERA_CODIGO_BARRAS_QR_CODE).
 */
class BoletosTest extends DebitosTest {

    private static final AtomicInteger AGENCIAS = new AtomicInteger(4300);

    @Test
    void bloquetoOfTheChosenDebtsIsIssuedByAiseAndPrinted() throws Exception {
        long cadastro = avulso("Karla Pagadora", "31415926590");
        debitoManual(cadastro, novaDivida("TXBLQ", "Taxa de bloqueto"), "TXBLQ", 45.00, 45.00);
        parametro("UTILIZAAPROVACAOPROCESSO", "N");
        JsonNode abertos = api.get("/api/debitos/agrupados?tipoCadastro=9&cadastroGeral=" + cadastro).ok();
        Api fiscal = fiscal();

        long bloqueto = fiscal.post("/api/bloqueto/gera", abertos).ok().path("bloqueto").asLong();
        String pdf = pdf(api.get("/api/bloqueto/imprime?bloqueto=" + bloqueto).ok().path("url").asText());
        assertThat(pdf).contains("Bloqueto " + bloqueto, "cadastro 9/" + cadastro + " parcela 1", "parcela 2", "Total 90.00");

        String outro = pdf(fiscal.post("/api/bloqueto/gera/imprime", List.of(abertos.get(1))).ok().path("url").asText());
        assertThat(outro).contains("parcela 2").doesNotContain("parcela 1").contains("Total 45.00");
        assertThat(fiscal.post("/api/bloqueto/gera", List.of()).status().isError()).as("no debt chosen").isTrue();
    }

    @Test
    void boletoIssuedByTheProgramWithItsModelIsPrinted() throws Exception {
        long cadastro = avulso("Lara Contribuinte", "27182818205");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXBOL"), "TXBOL", 25.00, 25.00);
        Map<String, Object> pedido = Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos", List.of(Map.of(
                "idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida", debito.path("divida").asLong(),
                "subdivida", 0, "parcela", 2)));

        JsonNode boleto = fiscal().post("/api/gerar-boletos", pedido).ok().path(0);
        assertThat(boleto.path("valorAPagar").asDouble()).isEqualTo(25.00);
        assertThat(boleto.path("codigoBarras").asText()).hasSize(44).startsWith("8");
        assertThat(api.get("/api/bloqueto?bloqueto=" + boleto.path("bloqueto").asLong()).ok().path("id").asLong())
                .isEqualTo(boleto.path("id").asLong());
        assertThat(pdf(boleto.path("urlImpressao").asText())).contains("Cadastro 9/" + cadastro, "valor 25.00",
                boleto.path("codigoBarras").asText());
        assertThat(values(api.get("/api/boletos-debito/" + boleto.path("id").asLong() + "/por-parcela").ok(), "parcela"))
                .containsExactly("2");
    }

    @Test
    void lotIssuesABoletoForEachOpenParcelAndALotCancellationRecordsTheBanksRefusal() throws Exception {
        long cadastro = avulso("Mara Loteada", "99887766593");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXLOT"), "TXLOT", 20.00, 20.00);
        Map<String, Object> filtro = Map.of("tipoCadastro", 9, "cadastroGeral", String.valueOf(cadastro), "exercicio",
                String.valueOf(EXERCICIO), "divida", debito.path("divida").asText(), "subDivida", "0", "parcela", "1-2",
                "formasPagamento", List.of(990));
        Api fiscal = fiscal();

        long lote = fiscal.post("/api/lote-geracao-boleto/gerar", filtro).ok().asLong();
        fiscal.post("/api/lote-geracao-boleto/" + lote + "/iniciar-geracao", null).expect(HttpStatus.ACCEPTED);
        completed(JobType.GERACAO_BOLETO_EM_LOTE);
        JsonNode itens = api.get("/api/lote-geracao-boleto/" + lote + "/itens").ok().path("content");
        assertThat(values(itens, "situacao")).containsExactly("BOLETO_GERADO", "BOLETO_GERADO");
        List<Long> boletos = jdbc.queryForList("select idkey from tribbloqueto where tipocadastro = 9 and cadastrogeral = ?"
                + " and cancelado = 'N' order by idkey", Long.class, cadastro);
        assertThat(boletos).hasSize(2);
        assertThat(fiscal.post("/api/lote-geracao-boleto/" + lote + "/iniciar-geracao", null).status().isError())
                .as("a lot with no item left to issue").isTrue();

        long cancelamento = fiscal.post("/api/cancelamento-boleto", boletos.subList(0, 1)).ok().path("idCancelamento").asLong();
        completed(JobType.CANCELAMENTO_BOLETO_EM_LOTE);
        JsonNode resultado = api.get("/api/cancelamento-boleto/" + cancelamento).ok();
        assertThat(resultado.path("quantidadeBoletos").asLong()).isEqualTo(1);
        assertThat(resultado.path("situacao").asText()).as("DAM convênio: no bank to cancel at").isEqualTo("ERRO");
        assertThat(jdbc.queryForObject("select cancelado from tribbloqueto where idkey = ?", String.class, boletos.get(0)))
                .isEqualTo("N");
    }

    @Test
    void barCodeOfAnUnpaidItauBoletoOfTheReturnIsSentToItsPixChargeAndLogged() throws Exception {
        long cadastro = avulso("Rita Pix", "26457513182");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXPIX", 341, "Itaú Unibanco"), "TXPIX", 12.00);
        JsonNode boleto = fiscal().post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                        debito.path("divida").asLong(), "subdivida", 0, "parcela", 1)))).ok().path(0);
        long id = boleto.path("id").asLong();
        String txid = "TXPIX" + id + "ITAU0000000000000000000";
        // the boleto's Pix charge, sent in a remessa and accepted in the bank's CNAB 750 return
        jdbc.update("update tribbloqueto set txidpix = ? where idkey = ?", txid, id);
        jdbc.update("insert into tribbloquetocalc (entidade, exerciciobloqueto, bloqueto) values (?, ?, ?)",
                boleto.path("entidade").asLong(), EXERCICIO, boleto.path("bloqueto").asLong());
        jdbc.update("insert into tribarquivoremessadetalhe (identificadortxid, entidade, exerciciobloquetocalc, bloquetocalc)"
                + " values (?, ?, ?, ?)", txid, boleto.path("entidade").asLong(), EXERCICIO, boleto.path("bloqueto").asLong());
        jdbc.update("insert into tribcnab750arquivodetalhe (identificadortxid, codigoerro) values (?, null)", txid);

        api.get("/api/integracao-boleto/atualiza-codigo-barras-boleto-itau").ok();
        completed(JobType.ALTERA_CODIGO_BARRAS_QR_CODE);
        Map<String, Object> log = jdbc.queryForMap("select tipo, descricaoerro from integracaoboletopixlog where idbloqueto = ?", id);
        assertThat(log.get("descricaoerro")).as("no Itaú Pix API configured").isNotNull();
    }

    /**
     * A new dívida whose boletos are issued, in the default payment form (990), with a new model: a bank convênio of
     * DAM bar codes (Banco do Brasil), its bar code and instruction.
     */
    private long dividaComBoleto(String tributo) {
        return dividaComBoleto(tributo, 1, "Banco do Brasil");
    }

    /** As {@link #dividaComBoleto(String)}, with the convênio in this bank. */
    private long dividaComBoleto(String tributo, long banco, String nomeBanco) {
        acrescimos();
        for (String parametro : List.of("DATAREFERENCIAGUIAAGRUPADA", "AJBLOQUEIABOLETOATENDIMENTO", "CALCULARVENCIMENTOBOLETO",
                "UTILIZA_SEQ_MODELO_BOLETO", "UTILIZAAPROVACAOPROCESSO")) {
            parametro(parametro, "N");
        }
        long entidade = entidadePrincipal();
        if (api.get("/api/bancos/" + banco).json().path("id").isMissingNode()) {
            api.post("/api/bancos", Map.of("id", banco, "descricao", nomeBanco)).ok();
        }
        JsonNode agencia = api.post("/api/agencia", Map.of("banco", Map.of("id", banco), "agencia",
                String.valueOf(AGENCIAS.incrementAndGet()), "nomeAgencia", "Centro")).ok();
        JsonNode conta = api.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia",
                Map.of("id", agencia.path("id").asLong()), "conta", "5678", "descricao", "Taxas")).ok();
        Map<String, Object> convenio = new HashMap<>();
        convenio.put("entidade", entidade);
        convenio.put("convenio", AGENCIAS.get());
        convenio.put("descricao", "Convênio DAM " + tributo);
        convenio.put("tipoCodigoBarras", 1);
        convenio.put("contaBancaria", Map.of("id", conta.path("id").asLong()));
        convenio.put("banco", Map.of("id", banco));
        convenio.put("codigoCedente", "1234");
        convenio.put("maximaDiferencaValor", 0);
        convenio.put("maximaDiferencaPercentual", 0);
        convenio.put("descontoMaximoPermitido", 0);
        JsonNode salvo = api.post("/api/convenios", convenio).ok();
        long codigoBarras = api.post("/api/codigobarras", Map.of("descricao", "DAM " + tributo, "tipoCodigoBarras", 1,
                "segmento", "1", "moeda", "6")).ok().path("id").asLong();
        long instrucao = api.post("/api/instrucoes-boleto", Map.of("descricao", "Não receber após o vencimento")).ok()
                .path("id").asLong();
        long modelo = api.post("/api/modelosboleto", Map.of("descricao", "Guia " + tributo, "entidade", entidade,
                "convenio", Map.of("id", salvo.path("id").asLong(), "convenio", salvo.path("convenio").asLong()),
                "codigoBarras", Map.of("id", codigoBarras), "instrucaoBoleto", Map.of("id", instrucao))).ok().path("id").asLong();
        JsonNode lido = api.get("/api/modelosboleto/" + modelo).ok();
        assertThat(lido.path("codigoBarras").path("id").asLong()).isEqualTo(codigoBarras);
        assertThat(lido.path("instrucaoBoleto").path("descricao").asText()).isEqualTo("Não receber após o vencimento");
        return novaDivida(tributo, "Taxa " + tributo, numero -> Map.of("emiteBloqueto", true, "formasPagamento",
                List.of(Map.of("entidade", entidade, "exercicio", EXERCICIO, "guiaRecolhimento", numero,
                        "formaPagamento", Map.of("id", 990), "modeloBoleto", Map.of("id", modelo), "validade", 30))));
    }

    /** The text of the PDF at this address (the AISE service's, as the program hands it out). */
    static String pdf(String url) throws IOException, InterruptedException {
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertThat(response.statusCode()).as(url).isEqualTo(200);
        try (PDDocument document = PDDocument.load(response.body())) {
            return new PDFTextStripper().getText(document);
        }
    }
}
