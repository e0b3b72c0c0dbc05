package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.stubs.bancos.SicoobStandIn;
import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of group 3 (baixa de pagamentos) and REST groups 28 and 33: the Pix payments a bank (Sicoob) posts to the
 * program's webhook become a payment lot of a convênio that makes lots of its Pix (a line per boleto found by its
 * txid, none for an unknown txid); the lot is verified (a Pix paid less than its boleto is in error),
 * CONCEDER_DESCONTO_BAIXA_AUTOMATICA grants the missing value as a discount, and BAIXA_AUTOMATICA settles the lot,
 * paying the boletos. A payment reversed in a municipality of Paraná becomes the taxpayer's credit (listed with the
 * totals of all credits and of those a search finds), which REST group 31 refunds (restituição).
 */
class BaixaAutomaticaTest extends DebitosTest {

    @Test
    void pixPaymentsOfTheBankBecomeALotThatIsVerifiedAndSettled() throws Exception {
        long entidade = entidadePrincipal();
        long cadastro = avulso("Sara Pagadora", "91717000215");
        JsonNode debito = debitoManual(cadastro, dividaComBoleto("TXBXA"), "TXBXA", 15.00, 25.00, 30.00);
        List<JsonNode> emitidos = List.of(boleto(debito, 1), boleto(debito, 2), boleto(debito, 3));
        List<Long> boletos = emitidos.stream().map(boleto -> boleto.path("id").asLong()).toList();
        for (long boleto : boletos) {
            jdbc.update("update tribbloqueto set txidpix = ? where idkey = ?", "TXBXA" + boleto, boleto);
        }
        JsonNode sicoob = Convenios.novo(api, entidade, 756, "Sicoob", "Convênio Sicoob lotes Pix", Map.of("utilizaPix", true,
                "webhookPixAtivo", true, "chavePix", "pix@municipio.gov.br", "criarLotePgtPix", true));
        long convenio = sicoob.path("id").asLong();

        JsonNode log = api.anonymous().post("/api/integracao-boleto/" + convenio + "/webhook/pix", Map.of("pix", List.of(
                pix("E756BXA1", "TXBXA" + boletos.get(0), valor(emitidos.get(0), 0)),
                pix("E756BXA2", "TXBXA" + boletos.get(1), valor(emitidos.get(1), 0)),
                pix("E756BXA3", "TXBXA" + boletos.get(2), valor(emitidos.get(2), 1)), pix("E756BXA4", "TXBXADESCONHECIDO", "9.00"))))
                .ok();
        assertThat(log.path("quantidadeBaixasGeradas").asInt()).isEqualTo(3);
        Map<String, Object> lote = jdbc.queryForMap("select entidade, exercicio, lote from tribbaixaautomaticadetalhe"
                + " where (exerciciobloqueto, bloqueto) = (select exerciciobloqueto, bloqueto from tribbloqueto where idkey = ?)",
                boletos.get(0));
        String chave = lote.get("entidade") + "/" + lote.get("exercicio") + "/" + lote.get("lote");

        String situacoes = "select situacao from tribbaixaautomaticadetalhe where entidade = ? and exercicio = ?"
                + " and lote = ? order by sequenciaarquivo";
        Object[] doLote = {lote.get("entidade"), lote.get("exercicio"), lote.get("lote")};

        fiscal().post("/api/pagamento-lotes/" + chave + "/verificar", null).ok();
        assertThat(jdbc.queryForList(situacoes, String.class, doLote)).as(jdbc.queryForList(situacoes.replace("situacao",
                "mensagem"), String.class, doLote).toString()).containsExactly("V", "V", "E");

        motivoPagoAMenor();
        fiscal().post("/api/pagamento-lotes/" + chave + "/conceder-desconto", Map.of("observacao", "Pix pago a menor"))
                .ok();
        completed(JobType.CONCEDER_DESCONTO_BAIXA_AUTOMATICA);
        assertThat(jdbc.queryForList(situacoes, String.class, doLote)).containsExactly("V", "V", "D");
        // a sequence whose discount is granted can't be verified again, and keeps its situation
        assertThat(fiscal().put("/api/baixa-automatica-detalhes/verificar-sequencia", Map.of("entidade", lote.get("entidade"),
                "exercicio", lote.get("exercicio"), "lote", lote.get("lote"), "sequenciaArquivo", 3)).body())
                .contains("Não é possível realizar a Verificação nesse status.");
        assertThat(jdbc.queryForList(situacoes, String.class, doLote)).containsExactly("V", "V", "D");

        for (String parametro : List.of("INTEGRADOFINTEL", "INTEGRADOLAUDOMGA", "CONTABILIZAREGIMEDATAPAGAMENTO",
                "PAGDUPLICADOGERACREDITO", "ESTORNOEXERCIANTERIOR")) {
            parametro(parametro, "N");
        }
        fiscal().post("/api/pagamento-lotes/" + chave + "/baixar", null).ok();
        completed(JobType.BAIXA_AUTOMATICA);
        assertThat(jdbc.queryForList(situacoes, String.class, doLote)).as(jdbc.queryForList(situacoes.replace("situacao",
                "mensagem"), String.class, doLote).toString()).containsExactly("P", "P", "P");
        assertThat(jdbc.queryForList("select pago from tribbloqueto where idkey in (?, ?, ?)", String.class,
                boletos.toArray())).containsExactly("S", "S", "S");

        // the first payment is reversed: of a lot of the bank, in a municipality of Paraná, it becomes the taxpayer's
        // credit (group 30), worth what was paid
        Map<String, Object> pagamento = jdbc.queryForMap("select exerciciopagamento, pagamento from"
                + " tribbaixaautomaticadetalhe where entidade = ? and exercicio = ? and lote = ? and sequenciaarquivo = 1",
                doLote);
        long motivo = motivoCancelamento().path("id").asLong();
        fiscal().post("/api/estorno-pagamentos/estornar", Map.of("data", LocalDate.now().toString(), "motivoEstorno",
                "Pix devolvido", "motivoDeducao", Map.of("id", motivo), "selecionados",
                List.of(Map.of("pagamento", pagamento.get("pagamento"), "exercicio", pagamento.get("exerciciopagamento"))),
                "utilizarComoCredito", false, "reabrirParcelas", false)).expect(HttpStatus.NO_CONTENT);
        assertThat(jdbc.queryForList("select saldodisponivel from tribpagamentocredito where exerciciopagamento = ?"
                + " and pagamento = ?", BigDecimal.class, pagamento.get("exerciciopagamento"),
                pagamento.get("pagamento"))).containsExactly(emitidos.get(0).path("valorAPagar").decimalValue());
        // the credits' listing, with its totals over all credits and over those its search finds
        JsonNode creditos = fiscal().get("/api/pagamento-credito/listagem").ok();
        assertThat(values(creditos.path("page").path("content"), "cadastroGeral")).containsExactly(String.valueOf(cadastro));
        assertThat(creditos.path("totalizador").path("saldoDisponivelTotalFiltrado").decimalValue())
                .isEqualByComparingTo(emitidos.get(0).path("valorAPagar").decimalValue());
        JsonNode outro = fiscal().get("/api/pagamento-credito/listagem?search=cadastroGeral==" + (cadastro + 1)).ok();
        assertThat(outro.path("page").path("content")).isEmpty();
        assertThat(outro.path("totalizador").path("saldoDisponivelTotalFiltrado").isNull()).isTrue();
        assertThat(outro.path("totalizador").path("saldoDisponivelTotal").decimalValue())
                .isEqualByComparingTo(emitidos.get(0).path("valorAPagar").decimalValue());

        // group 31: the credit is refunded to the taxpayer from the convênio's account; the refund waits until it is
        // confirmed, which takes the credit's balance; a refund no longer waiting is not confirmed again nor edited
        JsonNode item = fiscal().get("/api/devolucao-credito-item/by-pagamento?entidade=" + lote.get("entidade")
                + "&exercicioPagamento=" + pagamento.get("exerciciopagamento") + "&pagamento=" + pagamento.get("pagamento"))
                .ok();
        Map<String, Object> devolucao = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO, "tipo", "N",
                "situacao", "Aguardando", "data", LocalDate.now().toString(), "dataInclusao", LocalDate.now().toString(),
                "pessoa", Map.of("id", jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = '91717000215'",
                        Long.class)), "motivoDesconto", Map.of("id", motivo), "contaBancaria", Map.of("id",
                        sicoob.path("contaBancaria").path("id").asLong())));
        devolucao.put("itens", List.of(item));
        long restituicao = fiscal().post("/api/devolucao-credito", devolucao).ok().path("id").asLong();
        assertThat(fiscal().put("/api/devolucao-credito/confirmar-devolucao/" + restituicao, null).ok().path("situacao")
                .asText()).isEqualTo("D");
        assertThat(jdbc.queryForList("select saldodisponivel from tribpagamentocredito where exerciciopagamento = ?"
                + " and pagamento = ?", BigDecimal.class, pagamento.get("exerciciopagamento"), pagamento.get("pagamento")))
                .containsExactly(BigDecimal.ZERO.setScale(2));
        assertThat(fiscal().put("/api/devolucao-credito/confirmar-devolucao/" + restituicao, null).body())
                .contains("Somente devoluções com a situação aguardando podem ser confirmadas");
        assertThat(fiscal().put("/api/devolucao-credito/" + restituicao, devolucao).body())
                .contains("Somente devoluções com a situação aguardando podem ser alteradas");
    }

    /**
     * Group 28 and 32, Sicoob under the entity's client certificate: the payment request of a day (solicitar-pagamento)
     * is kept at the bank, and importing it brings the boleto the bank settled that day (its file of movements) into a
     * payment lot; the convênio's Pix webhook is registered at the bank for its key.
     */
    @Test
    void sicoobPaymentRequestBringsTheSettledBoletoIntoALot() throws Exception {
        long entidade = entidadePrincipal();
        String sicoob = STUBS.get(SicoobStandIn.URL_SETTING);
        Map.of("BOLETO_SICOOB_OAUTH_URL", sicoob + SicoobStandIn.OAUTH, "BOLETO_SICOOB_OAUTH_CLIENTID", "cliente-municipio",
                "BOLETO_SICOOB_API_REGPIX_URL", sicoob + SicoobStandIn.COBRANCA, "BOLETO_SICOOB_API_PIX_WEBHOOK",
                sicoob + SicoobStandIn.PIX + "/webhook").forEach(this::parametro);
        Convenios.certificado(jdbc, entidade, "certificadosicoob", "nomearquivocertificadosicoob", "senhacertificadosicoob");
        long cadastro = avulso("Rui Liquidado", "73645182071");
        long divida = dividaComBoleto("TXSCB", 756, "Sicoob");
        JsonNode boleto = boleto(debitoManual(cadastro, divida, "TXSCB", 42.00), 1);
        long convenio = jdbc.queryForObject("select max(id) from tribconvenio where descricao = 'Convênio DAM TXSCB'", Long.class);
        String cliente = String.valueOf(100_000 + System.nanoTime() % 900_000);
        api.patch("/api/convenios/" + convenio, List.of(Map.of("op", "replace", "path", "/codigoCedente", "value", cliente),
                Map.of("op", "replace", "path", "/utilizaPix", "value", true), Map.of("op", "replace", "path", "/chavePix",
                        "value", "pix-" + cliente + "@municipio.gov.br"), Map.of("op", "replace", "path", "/webhookPixAtivo",
                        "value", false))).ok();
        Path liquidados = Files.createDirectories(Path.of(STUBS.get(SicoobStandIn.DIR_SETTING), cliente));
        Files.writeString(liquidados.resolve(LocalDate.now() + ".json"), new ObjectMapper().writeValueAsString(List.of(Map.of(
                "seuNumero", boleto.path("nossoNumero").asText(), "valorLiquido", valor(boleto, 0), "valorTitulo", valor(boleto, 0)))));

        JsonNode solicitacao = api.post("/api/pagamento-lotes/solicitar-pagamento", Map.of("convenio", convenio,
                "dataReferencia", LocalDate.now().toString())).ok();
        assertThat(solicitacao.path("codigoSolicitacao").asLong()).isPositive();
        JsonNode importacao = api.post("/api/pagamento-lotes/importar-solicitacao-pagamento", Map.of("convenio", convenio,
                "dataReferencia", LocalDate.now().toString(), "idSolicitacao", solicitacao.path("id").asLong())).ok();
        assertThat(importacao.path(0).path("possuiRegistros").asBoolean()).as(importacao.toString()).isTrue();
        assertThat(jdbc.queryForObject("select valorpago from tribbaixaautomaticadetalhe where (exerciciobloqueto, bloqueto) ="
                + " (select exerciciobloqueto, bloqueto from tribbloqueto where idkey = ?)", BigDecimal.class,
                boleto.path("id").asLong())).isEqualByComparingTo(valor(boleto, 0));
        assertThat(api.post("/api/pagamento-lotes/importar-solicitacao-pagamento", Map.of("convenio", convenio,
                "dataReferencia", LocalDate.now().toString(), "idSolicitacao", solicitacao.path("id").asLong())).body())
                .contains("já processada");

        api.put("/api/convenios/" + convenio + "/webhook/toggle?funcao=PIX_PAGO", null).ok();
        assertThat(new ObjectMapper().readTree(new URL(sicoob + SicoobStandIn.PIX + "/webhook")).path("webhooks")
                .findValuesAsText("webhookUrl")).anyMatch(url -> url.endsWith(RegistroBancarioTest.webhookDe(convenio)));
    }

    /** The exercise's motive of the discount of a line paid less (MOTIVODESCONTOPAGOMENOR), set once. */
    private void motivoPagoAMenor() {
        if (jdbc.queryForObject("select count(*) from parametroentidadeexercicio where parametro = 'MOTIVODESCONTOPAGOMENOR'",
                Long.class) == 0) {
            long exercicio = jdbc.queryForObject("select idkey from exercicio where exercicio = ? and entidade = ?",
                    Long.class, EXERCICIO, entidadePrincipal());
            api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", exercicio), "modulo", "05",
                    "parametro", "MOTIVODESCONTOPAGOMENOR", "valor", motivoCancelamento().path("id").asText())).ok();
        }
    }

    /** The value to pay of the boleto less this amount, as the bank writes it. */
    private static String valor(JsonNode boleto, int menos) {
        return boleto.path("valorAPagar").decimalValue().subtract(BigDecimal.valueOf(menos)).setScale(2)
                .toPlainString();
    }

    private JsonNode boleto(JsonNode debito, int parcela) throws Exception {
        return fiscal().post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                        debito.path("divida").asLong(), "subdivida", 0, "parcela", parcela)))).ok().path(0);
    }

    private static Map<String, Object> pix(String endToEndId, String txid, String valor) {
        return Map.of("endToEndId", endToEndId, "txid", txid, "valor", valor, "horario", LocalDate.now() + "T12:00:00.000Z");
    }
}
