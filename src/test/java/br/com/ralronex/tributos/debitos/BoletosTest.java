/*
 * Integration tests for issuing, printing, paying and cancelling boletos through the HTTP API.
 * Jobs are awaited with completed, and results are checked in tribbloqueto and the program's
 * integration log. Several tests edit rows directly (nosso número, txid, certificate, totem
 * settings) to put a case in place that no route creates, then restore them where a later step
 * needs it. The bank integrations are reached through URLs and keys read from the STUBS settings,
 * written into general parameters or convênio credentials before issue. The pdf helper fetches a
 * printed document by its URL and returns its text for the assertions.
 */
package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.stubs.itau.ItauStandIn;
import br.com.ralronex.stubs.sicredi.SicrediCobrancaStandIn;
import br.com.ralronex.stubs.sicredi.SicrediStandIn;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import org.springframework.http.HttpStatus;

/**
 * Groups 24, 26 and 27 and batch group 2: a bloqueto of chosen debts issued by the AISE service (SOAP) and its PDF;
 * the boleto models (bank convênio, bar code, instruction) that the program's own boletos are issued with, a boleto
 * issued by the program and its PDF, boletos issued in a lot (GERACAO_BOLETO_EM_LOTE), a lot cancellation of boletos
 * (CANCELAMENTO_BOLETO_EM_LOTE), refused for a DAM convênio and written off at Sicredi for boletos it registered, and
 * the bar code of an Itaú boleto sent to its Pix charge (ALTERA_CODIGO_BARRAS_QR_CODE), and a totem's payment of a
 * boleto (group 65).
 */
class BoletosTest extends DebitosTest {

    @Test
    void bloquetoOfTheChosenDebtsIsIssuedByAiseAndPrinted() throws Exception {
        long cadastro = avulso("Karla Pagadora", "31415926590");
        debitoManual(cadastro, novaDivida("TXBLQ", "Taxa de bloqueto"), "TXBLQ", 45.00, 45.00);
        parametro("UTILIZAAPROVACAOPROCESSO", "N");
        // The open debts come grouped, one entry per parcel. The whole array is sent as the chosen
        // debts.
        JsonNode abertos = api.get("/api/debitos/agrupados?tipoCadastro=9&cadastroGeral=" + cadastro).ok();
        Api fiscal = fiscal();

        // Both parcels of 45 go into one bloqueto, so the PDF total is 90.00.
        long bloqueto = fiscal.post("/api/bloqueto/gera", abertos).ok().path("bloqueto").asLong();
        String pdf = pdf(api.get("/api/bloqueto/imprime?bloqueto=" + bloqueto).ok().path("url").asText());
        assertThat(pdf).contains("Bloqueto " + bloqueto, "cadastro 9/" + cadastro + " parcela 1", "parcela 2", "Total 90.00");

        // Only the second entry is sent, so the PDF lists parcela 2 alone with a total of 45.00.
        String outro = pdf(fiscal.post("/api/bloqueto/gera/imprime", List.of(abertos.get(1))).ok().path("url").asText());
        assertThat(outro).contains("parcela 2").doesNotContain("parcela 1").contains("Total 45.00");
        // An empty choice must be answered with an error status.
        assertThat(fiscal.post("/api/bloqueto/gera", List.of()).status().isError()).as("no debt chosen").isTrue();
    }

    /** Group 24: the boleto especial of the open debts of an attendant's atendimento, with its own due date. */
    @Test
    void especialBoletoOfTheAtendimentosDebtsIsIssuedWithItsDueDate() throws Exception {
        long entidade = entidadePrincipal();
        long id = cadastroAvulso("Rita Especial Moura", "60606160701");
        // cadastroAvulso returns the idkey. Debts and the PDF use the cadastrogeral number, read
        // here.
        long cadastro = jdbc.queryForObject("select cadastrogeral from tribcadastrogeral where idkey = ?", Long.class, id);
        debitoManual(cadastro, dividaComBoleto("TXESP"), "TXESP", 30.00, 30.00);
        // Operation type 524 must exist before a deduction reason can point to it.
        api.post("/api/tipos-operacao-tce", Map.of("id", 524, "descricao", "Dedução especial", "uf", "PR",
                "classificacaoOperacaoTce", 3)).ok();
        // The deduction type is created inline, and its id is nested into the reason's body.
        long motivo = api.post("/api/motivos-deducao", Map.of("entidade", entidade, "exercicio", EXERCICIO, "descricao",
                "Acordo em audiência de conciliação", "tipoOperacaoTce", Map.of("id", 524), "tipoDeducao", Map.of("id",
                api.post("/api/tiposdeducao", Map.of("descricao", "Dedução de acordo")).ok().path("id").asLong())))
                .ok().path("id").asLong();
        Api fiscal = fiscal();
        // The atendimento must answer 201, and its id is kept so that it can be finished
        // afterwards.
        long atendimento = fiscal.post("/api/atendimentos", Map.of("tipoAtendimento", "PRESENCIAL", "tipoFiltro",
                "CADASTRO", "contribuinte", Map.of("codigoPessoa", api.get("/api/pessoa?cnpjCpf=60606160701").ok()
                        .path("id").asLong(), "cpfCnpj", "60606160701", "nome", "Rita Especial Moura"), "cadastroGeral",
                Map.of("idCadastro", id), "observacao", "Boleto especial")).expect(HttpStatus.CREATED).path("id").asLong();
        // The finally block finishes the atendimento even when an assertion fails, so it does not
        // stay open.
        try {
            JsonNode debitos = fiscal.get("/api/atendimentos/debitos-aberto").ok();
            // Two open parcels of 30 are expected in the atendimento.
            assertThat(debitos).hasSize(2);
            // The initial route returns a prefilled form. Due date, reason and note are set on it
            // before it is posted.
            ObjectNode especial = (ObjectNode) fiscal.post("/api/boletos-especial/inicial", debitos).ok();
            LocalDate vencimento = LocalDate.now().plusDays(5);
            especial.put("dataVencimento", vencimento.toString()).put("motivoDeducao", motivo)
                    .put("observacao", "Acordo de pagamento");
            JsonNode boleto = fiscal.post("/api/boletos-especial", especial).ok();
            // The stored due date must be the one chosen, five days ahead.
            assertThat(jdbc.queryForObject("select datavencimento from tribbloqueto where bloqueto = ?"
                    + " and exerciciobloqueto = ?", LocalDate.class, boleto.path("bloqueto").asLong(),
                    boleto.path("exercicioBloqueto").asLong())).isEqualTo(vencimento);
            assertThat(pdf(boleto.path("urlImpressao").asText())).contains("Cadastro 9/" + cadastro);
            // A due date before today is refused with this message.
            especial.put("dataVencimento", LocalDate.now().minusDays(1).toString());
            assertThat(fiscal.post("/api/boletos-especial", especial).body())
                    .contains("A nova data de vencimento deve ser maior ou igual à data atual.");
        } finally {
            fiscal.put("/api/atendimentos/" + atendimento + "/finalizar", null).ok();
        }
    }

    @Test
    void boletoIssuedByTheProgramWithItsModelIsPrinted() throws Exception {
        long cadastro = avulso("Lara Contribuinte", "27182818205");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXBOL"), "TXBOL", 25.00, 25.00);
        // One debt, parcela 2 only, so the boleto's value is that parcel's 25.00.
        Map<String, Object> pedido = Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos", List.of(Map.of(
                "idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida", debito.path("divida").asLong(),
                "subdivida", 0, "parcela", 2)));

        JsonNode boleto = fiscal().post("/api/gerar-boletos", pedido).ok().path(0);
        assertThat(boleto.path("valorAPagar").asDouble()).isEqualTo(25.00);
        // The bar code has 44 digits.
        assertThat(boleto.path("codigoBarras").asText()).hasSize(44).startsWith("8");
        // Looking the boleto up by its bloqueto number must give back the same record id.
        assertThat(api.get("/api/bloqueto?bloqueto=" + boleto.path("bloqueto").asLong()).ok().path("id").asLong())
                .isEqualTo(boleto.path("id").asLong());
        assertThat(pdf(boleto.path("urlImpressao").asText())).contains("Cadastro 9/" + cadastro, "valor 25.00",
                boleto.path("codigoBarras").asText());
        // The per-parcel listing holds only parcela 2.
        assertThat(values(api.get("/api/boletos-debito/" + boleto.path("id").asLong() + "/por-parcela").ok(), "parcela"))
                .containsExactly("2");
    }

    /**
     * Group 65: a totem's payment of a boleto (POST /api/integracao-imply/pagamento-boleto) refused for its value is
     * confirmed when the totem sends it again with the boleto's value; a third one is refused.
     */
    @Test
    void totemPaymentRefusedForItsValueIsConfirmedWhenSentAgain() throws Exception {
        long entidade = entidadePrincipal();
        // the entity's totem settings (no route writes them): its payments take the situation Pago Totem (33)
        jdbc.update("insert into tribparametrototem (idparametrototem, entidade, situacaoparcela) select 990651, ?, 33 "
                + "where not exists (select 1 from tribparametrototem where entidade = ?)", entidade, entidade);
        long cadastro = avulso("Otto Totem", "27182818396");
        // A single parcel of 40. The boleto of parcela 1 carries that value.
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXTOT"), "TXTOT", 40.00);
        String nossoNumero = fiscal().post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A",
                "debitos", List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                        debito.path("divida").asLong(), "subdivida", 0, "parcela", 1)))).ok().path(0).path("nossoNumero")
                .asText();
        String pagamentos = "/api/integracao-imply/pagamento-boleto";

        // A value of 39 is refused inside a 200 answer with situacao ERRO.
        JsonNode recusado = api.post(pagamentos, Map.of("nossoNumero", nossoNumero, "valor", 39.00)).ok();
        assertThat(recusado.path("situacao").asText()).isEqualTo("ERRO");
        // The same nosso número sent with the boleto's 40 is confirmed.
        JsonNode confirmado = api.post(pagamentos, Map.of("nossoNumero", nossoNumero, "valor", 40.00)).ok();

        assertThat(confirmado.path("situacao").asText()).isEqualTo("CONFIRMADO");
        // The lookup by nosso número returns the refused record's id. The confirmation updates
        // that record rather than adding one.
        assertThat(api.get(pagamentos + "/" + nossoNumero).ok().path("id").asLong()).isEqualTo(recusado.path("id").asLong());
        // A further payment of the same boleto is refused as already registered.
        assertThat(api.post(pagamentos, Map.of("nossoNumero", nossoNumero, "valor", 40.00)).body())
                .contains("Pagamento de boleto já registrado");
    }

    @Test
    void lotIssuesABoletoForEachOpenParcelAndALotCancellationRecordsTheBanksRefusal() throws Exception {
        long cadastro = avulso("Mara Loteada", "99887766593");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXLOT"), "TXLOT", 20.00, 20.00);
        // The range "1-2" selects both parcels. formasPagamento restricts the lot to code 990.
        Map<String, Object> filtro = Map.of("tipoCadastro", 9, "cadastroGeral", String.valueOf(cadastro), "exercicio",
                String.valueOf(EXERCICIO), "divida", debito.path("divida").asText(), "subDivida", "0", "parcela", "1-2",
                "formasPagamento", List.of(990));
        Api fiscal = fiscal();

        // The route answers the new lot's id as a bare number.
        long lote = fiscal.post("/api/lote-geracao-boleto/gerar", filtro).ok().asLong();
        // Generation starts asynchronously (202), and completed then waits for the lot job.
        fiscal.post("/api/lote-geracao-boleto/" + lote + "/iniciar-geracao", null).expect(HttpStatus.ACCEPTED);
        completed(JobType.GERACAO_BOLETO_EM_LOTE);
        JsonNode itens = api.get("/api/lote-geracao-boleto/" + lote + "/itens").ok().path("content");
        // One item per parcel, both issued, and two uncancelled boletos in the table.
        assertThat(values(itens, "situacao")).containsExactly("BOLETO_GERADO", "BOLETO_GERADO");
        List<Long> boletos = jdbc.queryForList("select idkey from tribbloqueto where tipocadastro = 9 and cadastrogeral = ?"
                + " and cancelado = 'N' order by idkey", Long.class, cadastro);
        assertThat(boletos).hasSize(2);
        // Starting the same lot again fails, because no item is left to issue.
        assertThat(fiscal.post("/api/lote-geracao-boleto/" + lote + "/iniciar-geracao", null).status().isError())
                .as("a lot with no item left to issue").isTrue();

        // Only the first boleto is sent for cancellation.
        long cancelamento = fiscal.post("/api/cancelamento-boleto", boletos.subList(0, 1)).expect(HttpStatus.ACCEPTED)
                .path("idCancelamento").asLong();
        completed(JobType.CANCELAMENTO_BOLETO_EM_LOTE);
        JsonNode resultado = api.get("/api/cancelamento-boleto/" + cancelamento).ok();
        assertThat(resultado.path("quantidadeBoletos").asLong()).isEqualTo(1);
        // The lot ends ERRO, its item's message says the convênio is not mapped, and the boleto
        // stays uncancelled (N).
        assertThat(resultado.path("situacao").asText()).as("DAM convênio: no bank to cancel at").isEqualTo("ERRO");
        JsonNode cancelados = api.get("/api/cancelamento-boleto/" + cancelamento + "/itens").ok().path("content");
        assertThat(cancelados).hasSize(1);
        assertThat(cancelados.path(0).path("mensagem").asText()).contains("não mapeado");
        assertThat(jdbc.queryForObject("select cancelado from tribbloqueto where idkey = ?", String.class, boletos.get(0)))
                .isEqualTo("N");
    }

    /**
     * Boletos of a Sicredi convênio registered at issue (ecomm API) and chosen by filter are cancelled in a lot: the job
     * writes them off at Sicredi's API de Cobrança and marks them cancelled. A boleto whose title the bank does not
     * know is refused and stays open; once put right, its item is reprocessed and the boleto cancelled.
     */
    @Test
    void lotCancellationWritesOffSicrediBoletosAtTheBank() throws Exception {
        String ecomm = STUBS.get(SicrediStandIn.URL_SETTING) + SicrediStandIn.BASE;
        // Each setting is written through the route and also straight into module 05's row, so
        // parametrogeral holds the value.
        Map.of("REMESSA_URL_SICREDI_LOGIN", ecomm + "/autenticacao", "REMESSA_URL_SICREDI_EMISSAO", ecomm + "/emissao",
                "REMESSA_URL_SICREDI_COM_INST", ecomm + "/comandoInstrucao", "BOLETO_SICREDI_API_PIX_URL",
                STUBS.get(SicrediCobrancaStandIn.URL_SETTING)).forEach((parametro, valor) -> {
                    parametro(parametro, valor);
                    jdbc.update("update parametrogeral set valor = ? where modulo = '05' and parametro = ?", valor,
                            parametro);
                });
        long entidade = entidadePrincipal();
        long cadastro = avulso("Olga Registrada", "41739582691");
        // Bank 748 with online registration at issue and credentials per convênio. The token comes
        // from the API key setting.
        long divida = dividaComBoleto("TXSIC", 748, "Sicredi", Map.of("tipoCodigoBarras", 15, "registraBoletoOnline",
                true, "codigoPosto", "03", "codigoCedente", "81827", "numeroConvenio", "81827", "entidadeRegistro",
                Map.of("id", entidade), "credenciaisPorConvenio", true, "credenciais", List.of(
                        Map.of("parametro", "CHAVEMASTERSICREDI", "valor", "master-81827"),
                        Map.of("parametro", "BOLETO_SICREDI_TOKEN", "valor",
                                STUBS.get(SicrediCobrancaStandIn.API_KEY_SETTING)),
                        Map.of("parametro", "BOLETO_CODIGO_ACESSO_SICREDI", "valor", "acesso-81827"))));
        // The CNAB 240 parameters for bank 748 are created only if none exist yet.
        if (jdbc.queryForObject("select count(*) from tribparametrocnab240 where banco = 748", Long.class) == 0) {
            api.post("/api/parametro-cnab240", Map.of("entidade", Map.of("id", entidade), "banco", Map.of("id", 748)))
                    .ok();
        }
        // Three parcels of 15. One boleto is issued per parcel below.
        JsonNode debito = debitoManual(cadastro, divida, "TXSIC", 15.00, 15.00, 15.00);
        Api fiscal = fiscal();
        List<Long> ids = new ArrayList<>();
        for (int parcela = 1; parcela <= 3; parcela++) {
            ids.add(fiscal.post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                    List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                            divida, "subdivida", 0, "parcela", parcela)))).ok().path(0).path("id").asLong());
        }
        // All three must be registered online, with bar codes starting with the bank number 748.
        assertThat(jdbc.queryForObject("select count(*) from tribbloqueto where idkey in (?, ?, ?) and registroonline"
                + " and codigobarras like '748%'", Long.class, ids.toArray())).as("registered at Sicredi").isEqualTo(3);
        // the third boleto's title is unknown to the bank
        String nossoNumero = jdbc.queryForObject("select nossonumero from tribbloqueto where idkey = ?", String.class,
                ids.get(2));
        // The real nosso número is kept above so that it can be restored before reprocessing.
        jdbc.update("update tribbloqueto set nossonumero = '999999999' where idkey = ?", ids.get(2));

        // The filter covers parcels 1-2 only, so the first lot cancels the first two boletos and
        // leaves the third.
        JsonNode lote = fiscal.post("/api/cancelamento-boleto/filtro", Map.of("tipoCadastro", 9, "cadastroGeral",
                String.valueOf(cadastro), "exercicioDebito", String.valueOf(EXERCICIO), "divida", String.valueOf(divida),
                "subDivida", "0", "parcela", "1-2")).expect(HttpStatus.ACCEPTED);
        completed(JobType.CANCELAMENTO_BOLETO_EM_LOTE);
        // The execution id is mapped to its job instance, whose history must hold a single
        // COMPLETED run.
        long instancia = api.get("/api/batch/instance/" + lote.path("executionId").asLong()).ok().asLong();
        assertThat(values(api.get("/api/batch/historico/" + instancia).ok(), "status")).containsExactly("COMPLETED");
        long cancelamento = lote.path("idCancelamento").asLong();
        assertThat(api.get("/api/cancelamento-boleto/" + cancelamento).ok().path("situacao").asText())
                .isEqualTo("CANCELADO");
        assertThat(values(api.get("/api/cancelamento-boleto/" + cancelamento + "/itens").ok().path("content"),
                "situacao")).containsExactly("CANCELADO", "CANCELADO");
        // Ordered by idkey, the first two boletos are cancelled (S) and the third is still open
        // (N).
        assertThat(jdbc.queryForList("select cancelado from tribbloqueto where idkey in (?, ?, ?) order by idkey",
                String.class, ids.toArray())).containsExactly("S", "S", "N");
        // the bank's answer to each write-off, logged by the program
        assertThat(jdbc.queryForList("select jsonresponse from integracaoboletopixlog where idbloqueto in (?, ?)"
                + " and tipo = 'CANCELAR_BOLETO' and descricaoerro is null", String.class, ids.get(0), ids.get(1)))
                .hasSize(2).allMatch(resposta -> resposta.contains("MOVIMENTO_ENVIADO"));

        // The third boleto alone, with its changed nosso número, is refused by the bank.
        long recusado = fiscal.post("/api/cancelamento-boleto", ids.subList(2, 3)).expect(HttpStatus.ACCEPTED)
                .path("idCancelamento").asLong();
        completed(JobType.CANCELAMENTO_BOLETO_EM_LOTE);
        assertThat(api.get("/api/cancelamento-boleto/" + recusado).ok().path("situacao").asText()).isEqualTo("ERRO");
        assertThat(api.get("/api/cancelamento-boleto/" + recusado + "/itens").ok().path("content").path(0)
                .path("mensagem").asText()).contains("Título não encontrado");
        assertThat(jdbc.queryForObject("select cancelado from tribbloqueto where idkey = ?", String.class, ids.get(2)))
                .isEqualTo("N");

        // its nosso número put right, the refused item is cancelled again
        jdbc.update("update tribbloqueto set nossonumero = ? where idkey = ?", nossoNumero, ids.get(2));
        // Reprocessing reuses the refused cancellation's id, and its single item must end
        // CANCELADO.
        fiscal.put("/api/cancelamento-boleto/reprocessar/" + recusado, null).expect(HttpStatus.ACCEPTED);
        completed(JobType.CANCELAMENTO_BOLETO_EM_LOTE);
        assertThat(api.get("/api/cancelamento-boleto/" + recusado + "/itens").ok().path("content").path(0)
                .path("situacao").asText()).isEqualTo("CANCELADO");
        assertThat(jdbc.queryForObject("select cancelado from tribbloqueto where idkey = ?", String.class, ids.get(2)))
                .isEqualTo("S");
    }

    @Test
    void barCodeOfAnUnpaidItauBoletoOfTheReturnIsSentToItsPixChargeAndLogged() throws Exception {
        long cadastro = avulso("Rita Pix", "26457513182");
        // The payer is set to a natural person (F) before issue.
        jdbc.update("update pessoa set tipopessoa = 'F' where cnpj_cpf = '26457513182'");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXPIX", 341, "Itaú Unibanco"), "TXPIX", 12.00, 12.00);
        // The Itaú Pix setup comes before issue, so the boletos of this convênio are issued with a
        // Pix charge.
        itauPix("Convênio DAM TXPIX");
        Api fiscal = fiscal();
        List<Long> ids = new ArrayList<>();
        for (int parcela = 1; parcela <= 2; parcela++) {
            JsonNode boleto = fiscal.post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                    List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                            debito.path("divida").asLong(), "subdivida", 0, "parcela", parcela)))).ok().path(0);
            ids.add(boleto.path("id").asLong());
            // the boleto's Pix charge, sent in a remessa and accepted in the bank's CNAB 750 return
            jdbc.update("insert into tribbloquetocalc (entidade, exerciciobloqueto, bloqueto) values (?, ?, ?)",
                    boleto.path("entidade").asLong(), EXERCICIO, boleto.path("bloqueto").asLong());
            jdbc.update("insert into tribarquivoremessadetalhe (identificadortxid, entidade, exerciciobloquetocalc,"
                    + " bloquetocalc) select txidpix, entidade, exerciciobloqueto, bloqueto from tribbloqueto where idkey = ?",
                    ids.get(parcela - 1));
            jdbc.update("insert into tribcnab750arquivodetalhe (identificadortxid, codigoerro) select txidpix, null"
                    + " from tribbloqueto where idkey = ?", ids.get(parcela - 1));
        }
        Map<String, Object> emitido = jdbc.queryForMap("select txidpix, textoqrcode from tribbloqueto where idkey = ?",
                ids.get(0));
        // The first boleto got its QR code text at issue.
        assertThat((String) emitido.get("textoqrcode")).as("the charge made at Itaú when the boleto was issued")
                .startsWith("000201");
        // the second boleto's txid changed: a charge the bank does not know
        jdbc.update("update tribbloqueto set txidpix = ? where idkey = ?", "TXPIXDESCONHECIDO" + ids.get(1) + "000000000000",
                ids.get(1));

        // The route starts the job, and completed waits for it before the log rows are read.
        api.get("/api/integracao-boleto/atualiza-codigo-barras-boleto-itau").ok();
        completed(JobType.ALTERA_CODIGO_BARRAS_QR_CODE);
        String sql = "select jsonresponse, descricaoerro from integracaoboletopixlog where idbloqueto = ?"
                + " and tipo = 'ALTERA_CODIGO_BARRAS_QR_CODE'";
        Map<String, Object> alterado = jdbc.queryForMap(sql, ids.get(0));
        assertThat(alterado.get("descricaoerro")).isNull();
        JsonNode cobranca = new ObjectMapper().readTree((String) alterado.get("jsonresponse"));
        assertThat(cobranca.path("txid").asText()).isEqualTo(emitido.get("txidpix"));
        // The first charge is answered as revision 1 with its txid unchanged. Its first additional
        // info holds the boleto's bar code.
        assertThat(cobranca.path("revisao").asInt()).isEqualTo(1);
        assertThat(cobranca.path("infoAdicionais").path(0).path("valor").asText()).isEqualTo(jdbc.queryForObject(
                "select codigobarras from tribbloqueto where idkey = ?", String.class, ids.get(0)));
        // The second update is logged with the bank's "not found" error.
        assertThat((String) jdbc.queryForMap(sql, ids.get(1)).get("descricaoerro")).contains("Cobrança não encontrada");
    }

    /**
     * Itaú's Pix API (the stand-in) in the general parameters, the entity's Itaú client certificate and the convênios of
     * this description using Pix with a key. The certificate is written to its own columns: the route of the Pix
     * parameters rewrites every bank's certificate.
     */
    private void itauPix(String convenio) throws Exception {
        // The OAuth and Pix URLs, the client id and the client secret all come from the Itaú
        // settings in STUBS.
        String url = STUBS.get(ItauStandIn.URL_SETTING);
        Map<String, String> parametros = Map.of("BOLETO_ITAU_OAUTH_URL", url + ItauStandIn.OAUTH, "BOLETO_ITAU_API_PIX_URL",
                url + ItauStandIn.PIX, "BOLETO_ITAU_OAUTH_CLIENTID", STUBS.get(ItauStandIn.CLIENT_ID_SETTING),
                "BOLETO_ITAU_OAUTH_CLIENTSECRET", STUBS.get(ItauStandIn.CLIENT_SECRET_SETTING));
        parametros.forEach((nome, valor) -> {
            // An existing parameter row is updated in place. Only when no row matched is it
            // created through the route.
            if (jdbc.update("update parametrogeral set valor = ? where parametro = ?", valor, nome) == 0) {
                parametro(nome, valor);
            }
        });
        // A self-signed RSA certificate for the entity's CNPJ, valid from one day before now to
        // one day after, with the current milliseconds as serial.
        KeyPair chaves = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name titular = new X500Name("CN=MUNICIPIO DE TESTE:" + ENTIDADE_CNPJ);
        long agora = System.currentTimeMillis();
        X509Certificate certificado = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                titular, BigInteger.valueOf(agora), new Date(agora - 86_400_000L), new Date(agora + 86_400_000L), titular,
                chaves.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(chaves.getPrivate())));
        // Built as an in-memory PKCS12 store. The password given to the entry and the store is the
        // one stored with it below.
        KeyStore loja = KeyStore.getInstance("PKCS12");
        loja.load(null, null);
        loja.setKeyEntry("itau", chaves.getPrivate(), "senha".toCharArray(), new X509Certificate[] {certificado});
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        loja.store(pfx, "senha".toCharArray());
        // An upsert on entidade, so repeated calls replace only the Itaú certificate columns.
        jdbc.update("insert into tribparametropix (entidade, certificadoitau, nomearquivocertificadoitau, senhacertificadoitau)"
                + " values (?, ?, 'itau.pfx', 'senha') on conflict (entidade) do update set certificadoitau ="
                + " excluded.certificadoitau, nomearquivocertificadoitau = excluded.nomearquivocertificadoitau,"
                + " senhacertificadoitau = excluded.senhacertificadoitau", entidadePrincipal(), pfx.toByteArray());
        // Every convênio with this description gets Pix, with the entity's CNPJ as its key.
        jdbc.update("update tribconvenio set utilizapix = 'S', chavepix = ? where descricao = ?", ENTIDADE_CNPJ, convenio);
    }

    /** The text of the PDF at this address (the AISE service's, as the program hands it out). */
    static String pdf(String url) throws IOException, InterruptedException {
        // The document is fetched with a plain GET to the URL the program returned.
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        // The URL is used as the assertion's description, so a failed fetch shows which address
        // failed.
        assertThat(response.statusCode()).as(url).isEqualTo(200);
        try (PDDocument document = PDDocument.load(response.body())) {
            // Returns the text of every page, for the callers' contains checks.
            return new PDFTextStripper().getText(document);
        }
    }
}
