package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.stubs.bancos.BancoDoBrasilStandIn;
import br.com.ralronex.stubs.bancos.BradescoStandIn;
import br.com.ralronex.stubs.bancos.CaixaStandIn;
import br.com.ralronex.stubs.bancos.CredisisStandIn;
import br.com.ralronex.stubs.bancos.CresolStandIn;
import br.com.ralronex.stubs.bancos.DelbankStandIn;
import br.com.ralronex.stubs.bancos.SantanderStandIn;
import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * REST group 33: the boletos of a convênio that registers online are registered at its bank as they are issued
 * (POST /api/gerar-boletos), taking the bank's bar code; a registered boleto cancelled (group 27) is cancelled at the
 * bank first. Banco do Brasil (stand-in: OAuth token, cobrança v2, Pix arrecadação QR code), Caixa (SIBAR SOAP
 * stand-in: INCLUI_BOLETO, BAIXA_BOLETO) and Cresol (token, registration; the program cancels no Cresol boleto at the
 * bank), Credisis (SOAP gerarBoletos, baixarBoleto), Bradesco (hybrid boleto with Pix: token, gerarBoleto) and Delbank
 * (charges; the program cancels no Delbank boleto at the bank); the Pix charge of a boleto at Santander.
 */
class RegistroBancarioTest extends DebitosTest {

    @Test
    void boletosAreRegisteredAtBancoDoBrasilWithTheirPixAndOneIsCancelledThere() throws Exception {
        String bb = STUBS.get(BancoDoBrasilStandIn.URL_SETTING);
        Map.of("BOLETO_BB_OAUTH_URL", bb + BancoDoBrasilStandIn.OAUTH, "BOLETO_BB_EMISSAO", bb + BancoDoBrasilStandIn.BOLETOS,
                "BOLETO_BB_API_PIX_URL", bb + BancoDoBrasilStandIn.PIX, "BOLETO_BB_API_DEV_APP_KEY", "app-municipio",
                "BOLETO_BB_OAUTH_CLIENTID", "cliente-municipio", "BOLETO_BB_OAUTH_CLIENTSECRET", "segredo-municipio")
                .forEach(this::definir);
        List<JsonNode> boletos = registrados("TXBBR", 1, "Banco do Brasil", "93748110065", Map.of("registraBoletoOnline", true,
                "tipoCodigoBarras", 8, "numeroConvenio", "3128557", "carteira", "17", "utilizaPix", true, "chavePix", "pix@municipio.gov.br"));

        for (JsonNode boleto : boletos) {
            assertThat(boleto.path("codigoBarras").asText()).startsWith("0019").contains("3128557");
        }
        assertThat(jdbc.queryForList("select registroonline || '/' || left(textoqrcode, 6) || '/' || left(txidpix, 2)"
                + " from tribbloqueto where idkey in (?, ?)", String.class, boletos.get(0).path("id").asLong(),
                boletos.get(1).path("id").asLong())).containsExactly("true/000201/BB", "true/000201/BB");
        cancelado(boletos.get(0).path("id").asLong());
    }

    /**
     * Group 24, BB Pay (its stand-in answers with Banco do Brasil's, under the entity's BB certificate): a boleto's
     * payment request takes BB Pay's bar code and Pix and is listed for the convênio; a receiver of transfers is
     * registered; a boleto's card payment link is made and its payment looked up (not paid yet).
     */
    @Test
    void bbPayRequestsAndCardPaymentLinkOfBoletos() throws Exception {
        String bb = STUBS.get(BancoDoBrasilStandIn.URL_SETTING);
        Map.of("BOLETO_BB_OAUTH_URL", bb + BancoDoBrasilStandIn.OAUTH, "BOLETO_BB_PAY_URL", bb + BancoDoBrasilStandIn.BBPAY,
                "BOLETO_BB_PAY_ARRECADACAO_URL", bb + BancoDoBrasilStandIn.BBPAY_ARRECADACAO, "BOLETO_BB_PAY_DEV_APP_KEY",
                "app-municipio", "BOLETO_BB_PAY_CLIENTID", "cliente-bbpay", "BOLETO_BB_PAY_CLIENTSECRET", "segredo-bbpay")
                .forEach(this::definir);
        certificado("certificadobancobrasil", "nomearquivocertificadobb", "senhacertificadobancobrasil");
        List<JsonNode> boletos = registrados("TXBBP", 1, "Banco do Brasil", "30478561253", Map.of("numeroConvenio", "3128559"));
        long boleto = boletos.get(0).path("id").asLong();

        long solicitacao = api.post("/api/bbpay/solicitacoes", Map.of("idBloqueto", boleto)).ok().path("numeroSolicitacao")
                .asLong();
        assertThat(jdbc.queryForObject("select left(codigobarras, 4) || '/' || left(txidpix, 5) from tribbloqueto where idkey = ?",
                String.class, boleto)).isEqualTo("0019/BBPAY");
        assertThat(values(api.get("/api/bbpay/solicitacoes?numeroConvenio=3128559").ok().path("listaSolicitacoes"),
                "numeroSolicitacao")).contains(String.valueOf(solicitacao));
        long convenio = jdbc.queryForObject("select max(id) from tribconvenio where descricao = 'Convênio DAM TXBBP'", Long.class);
        assertThat(api.post("/api/bbpay/participantes", Map.of("idConvenio", convenio, "nomeParticipante", "Fundo Municipal",
                "numeroDocumento", ENTIDADE_CNPJ, "numeroAgencia", 1234, "numeroConta", 56789)).ok().path("numeroParticipante")
                .asLong()).isPositive();

        long outro = boletos.get(1).path("id").asLong();
        String link = api.post("/api/bloqueto/" + outro + "/gera-link-pagamento-cartao", null).ok().path("linkPagamentoCartao")
                .asText();
        JsonNode consulta = api.get("/api/bloqueto/" + outro + "/consulta-pagamento-cartao").ok();
        assertThat(link).endsWith("/" + consulta.path("txid").asText());
        assertThat(consulta.path("pago").asText()).isEqualTo("N");
    }

    @Test
    void boletosAreRegisteredAtCaixaAndOneIsCancelledThere() throws Exception {
        definir("BOLETO_CEF_URLAPI", STUBS.get(CaixaStandIn.URL_SETTING) + CaixaStandIn.PATH);
        // the bank's parameters charge a fine of 2 % (a fine code of the legacy tables) and no daily interest
        jdbc.update("insert into tribcnab240codigomulta (codigomulta, descricao) values (2, 'Percentual')");
        api.post("/api/bancos", Map.of("id", 104, "descricao", "Caixa Econômica Federal")).ok();
        api.post("/api/parametro-cnab240", Map.of("entidade", Map.of("id", entidadePrincipal()), "banco", Map.of("id", 104),
                "codigoMulta", Map.of("id", 2), "valorPercentualMulta", 2)).ok();
        List<JsonNode> boletos = registrados("TXCEF", 104, "Caixa Econômica Federal", "47181556061",
                Map.of("registraBoletoOnline", true, "tipoCodigoBarras", 11, "numeroConvenio", "654321"));

        for (JsonNode boleto : boletos) {
            assertThat(boleto.path("codigoBarras").asText()).startsWith("1049").contains("654321");
            assertThat(new ObjectMapper().readTree(jdbc.queryForObject("select jsonrequest from integracaoboletopixlog"
                    + " where idbloqueto = ?", String.class, boleto.path("id").asLong())).findPath("multa")
                    .path("percentual").decimalValue()).isEqualByComparingTo("2.00");
        }
        cancelado(boletos.get(0).path("id").asLong());
    }

    @Test
    void boletosAreRegisteredAtCresol() throws Exception {
        String cresol = STUBS.get(CresolStandIn.URL_SETTING);
        Map.of("URLTOKENCRESOL", cresol + CresolStandIn.TOKEN, "URLAPICRESOL_REGISTRAR", cresol + CresolStandIn.BOLETOS,
                "BOLETO_CRESOL_CLIENTID", "cliente-municipio", "BOLETO_CRESOL_CLIENTSECRET", "segredo-municipio",
                "USUARIOCRESOL", "municipio", "SENHACRESOL", "senha-municipio").forEach(this::definir);
        List<JsonNode> boletos = registrados("TXCRE", 133, "Cresol", "36090244023", Map.of("registraBoletoOnline", true,
                "tipoCodigoBarras", 17, "numeroConvenio", "445566", "nossoNumeroIniCresol", 1, "nossoNumeroFimCresol", 99_999));

        for (JsonNode boleto : boletos) {
            assertThat(boleto.path("codigoBarras").asText()).startsWith("1339").contains(boleto.path("nossoNumero").asText());
        }
        assertThat(boletos.get(1).path("nossoNumero").asLong()).isEqualTo(boletos.get(0).path("nossoNumero").asLong() + 1);
        // the integration log keeps the request sent, not the bank's token
        assertThat(jdbc.queryForList("select jsonrequest from integracaoboletopixlog where idbloqueto in (?, ?)",
                String.class, boletos.get(0).path("id").asLong(), boletos.get(1).path("id").asLong()))
                .isNotEmpty().allMatch(request -> request.contains("36090244023") && !request.contains("Bearer"));
    }

    @Test
    void boletosAreRegisteredAtCredisisAndOneIsCancelledThere() throws Exception {
        definir("BOLETOCREDISISURLAPI", STUBS.get(CredisisStandIn.URL_SETTING) + CredisisStandIn.PATH);
        definir("BOLETOCREDISISTOKEN", "token-municipio");
        List<JsonNode> boletos = registrados("TXCRS", 97, "CrediSIS", "81523746017", Map.of("registraBoletoOnline", true,
                "tipoCodigoBarras", 23, "numeroConvenio", "778899"));

        for (JsonNode boleto : boletos) {
            assertThat(boleto.path("codigoBarras").asText()).startsWith("0979").endsWith(boleto.path("nossoNumero").asText());
        }
        cancelado(boletos.get(0).path("id").asLong());
    }

    /**
     * Bradesco's hybrid boleto (with Pix), under the entity's client certificate (PKCS#12 made here; the stand-in answers
     * on http, where the program presents none): the bank's bar code and Pix; registering a boleto again is refused.
     */
    @Test
    void boletosAreRegisteredAtBradescoWithTheirPixAndARegisteredOneIsRefused() throws Exception {
        Map.of("BOLETO_BRADESCO_OAUTH_URL", STUBS.get(BradescoStandIn.URL_SETTING), "BOLETO_BRADESCO_CLIENTID",
                "cliente-municipio", "BOLETO_BRADESCO_CLIENTSECRET", "segredo-municipio").forEach(this::definir);
        // a token the program keeps from an earlier run is unknown to this stand-in
        jdbc.update("update tribintegracaotoken set expiracao = now() - interval '1 day' where banco = 237");
        certificado("certificadobradescopix", "nomearquivocertbradescopix", "senhacertbradescopix");
        List<JsonNode> boletos = registrados("TXBRD", 237, "Bradesco", "62815930020", Map.of("registraBoletoOnline", true,
                "tipoCodigoBarras", 20, "carteira", "09", "boletoHibridoComPix", true, "chavePix", "pix@municipio.gov.br"));

        for (JsonNode boleto : boletos) {
            // bank, wallet and the nosso número without its check digit in the campo livre
            String nossoNumero = boleto.path("nossoNumero").asText();
            assertThat(boleto.path("codigoBarras").asText()).hasSize(44).startsWith("2379")
                    .contains("09" + nossoNumero.substring(0, nossoNumero.length() - 1));
        }
        assertThat(jdbc.queryForList("select registroonline || '/' || left(textoqrcode, 6) || '/' || left(txidpix, 8)"
                + " from tribbloqueto where idkey in (?, ?)", String.class, boletos.get(0).path("id").asLong(),
                boletos.get(1).path("id").asLong())).containsExactly("true/000201/BRADESCO", "true/000201/BRADESCO");
        Api.Response denovo = api.post("/api/integracao-boleto/" + boletos.get(0).path("id").asLong()
                + "/registrageraqrcodepix", null);
        assertThat(denovo.status().is2xxSuccessful()).isFalse();
        assertThat(denovo.body()).contains("já registrado");
    }

    /** Delbank's hybrid charge (boleto with Pix) under the entity's client certificate; registering one again is refused. */
    @Test
    void boletosAreRegisteredAtDelbankWithTheirPixAndARegisteredOneIsRefused() throws Exception {
        definir("BOLETO_DELBANK_URL", STUBS.get(DelbankStandIn.URL_SETTING));
        definir("DELBANK_CHAVE_AUTENTICACAO", STUBS.get(DelbankStandIn.API_KEY_SETTING));
        certificado("certificadodelbank", "nomearquivocertificadodelbank", "senhacertificadodelbank");
        List<JsonNode> boletos = registrados("TXDEL", 435, "Delbank", "71436288047", Map.of("registraBoletoOnline", true,
                "tipoCodigoBarras", 22, "boletoHibridoComPix", true));

        for (JsonNode boleto : boletos) {
            assertThat(boleto.path("codigoBarras").asText()).hasSize(44).startsWith("4359");
        }
        assertThat(jdbc.queryForList("select registroonline || '/' || left(textoqrcode, 6) || '/' || length(nossonumerogeradobanco)"
                + " from tribbloqueto where idkey in (?, ?)", String.class, boletos.get(0).path("id").asLong(),
                boletos.get(1).path("id").asLong())).containsExactly("true/000201/11", "true/000201/11");
        Api.Response denovo = api.post("/api/integracao-boleto/" + boletos.get(0).path("id").asLong()
                + "/registrageraqrcodepix", null);
        assertThat(denovo.status().is2xxSuccessful()).isFalse();
        assertThat(denovo.body()).contains("já registrada");
    }

    /** Group 33: a boleto of a Santander convênio that uses Pix (not registered) gets its Pix charge at the bank. */
    @Test
    void pixOfSantanderBoletosIsChargedAtTheBank() throws Exception {
        String santander = STUBS.get(SantanderStandIn.URL_SETTING);
        Map.of("BOLETO_SANTANDER_OAUTH_URL", santander + SantanderStandIn.OAUTH, "BOLETO_SANTANDER_API_PIX_URL",
                santander + SantanderStandIn.PIX, "BOLETO_SANTANDER_CLIENTID", "cliente-municipio",
                "BOLETO_SANTANDER_CLIENTSECRET", "segredo-municipio").forEach(this::definir);
        // the convênio's webhook flag is left unset, as a convênio is made
        List<JsonNode> boletos = registrados("TXSAN", 33, "Santander", "58261709051", Map.of("utilizaPix", true,
                "chavePix", "pix@municipio.gov.br"));

        assertThat(jdbc.queryForList("select left(textoqrcode, 6) || '/' || length(txidpix) from tribbloqueto"
                + " where idkey in (?, ?)", String.class, boletos.get(0).path("id").asLong(),
                boletos.get(1).path("id").asLong())).containsExactly("000201/32", "000201/32");

        // group 32: the convênio's Pix webhook switched on registers the program's address for its key at the bank, off
        // removes it
        long convenio = jdbc.queryForObject("select max(id) from tribconvenio where descricao = 'Convênio DAM TXSAN'", Long.class);
        api.put("/api/convenios/" + convenio + "/webhook/toggle?funcao=PIX_PAGO", null).ok();
        assertThat(api.get("/api/convenios/" + convenio).ok().path("webhookPixAtivo").asBoolean()).isTrue();
        assertThat(new ObjectMapper().readTree(new URL(santander + SantanderStandIn.PIX + "/webhook")).path("webhooks")
                .findValuesAsText("webhookUrl")).anyMatch(url -> url.endsWith(webhookDe(convenio)));
        api.put("/api/convenios/" + convenio + "/webhook/toggle?funcao=PIX_PAGO", null).ok();
        assertThat(api.get("/api/convenios/" + convenio).ok().path("webhookPixAtivo").asBoolean()).isFalse();
        assertThat(new ObjectMapper().readTree(new URL(santander + SantanderStandIn.PIX + "/webhook")).path("webhooks")
                .findValuesAsText("chave")).doesNotContain("pix@municipio.gov.br");
    }

    /** The address of the convênio's Pix webhook at the program, as the banks are given it. */
    static String webhookDe(long convenio) {
        return "/api/integracao-boleto/" + convenio + "/webhook/pix";
    }

    /**
     * Two boletos of a debt of a natural person's (with an address) new avulso register on a new dívida whose convênio, of this bank, has
     * these fields (the CNAB 240 parameters of the bank made once); as issued.
     */
    private List<JsonNode> registrados(String tributo, long banco, String nomeBanco, String cpf, Map<String, Object> campos)
            throws Exception {
        long entidade = entidadePrincipal();
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        api.post("/api/pessoa", Map.of("nome", "Contribuinte " + tributo, "cnpjCpf", cpf, "tipoPessoa", "F")).ok();
        long cadastro = numero(api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/" + cpf, null).ok().path("id").asLong());
        // the payer's main address (addresses come from the people register: no route here)
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cpf);
        jdbc.update("insert into enderecopessoa (idkey, cep, numero, sequencia, pessoa) select coalesce(max(idkey), 0) + 1,"
                + " 80010000, '100', 1, ? from enderecopessoa", pessoa);
        jdbc.update("update pessoa set sequenciaendereco = 1 where pessoa = ?", pessoa);
        long divida = dividaComBoleto(tributo, banco, nomeBanco);
        if (jdbc.queryForObject("select count(*) from tribparametrocnab240 where banco = ?", Long.class, banco) == 0) {
            api.post("/api/parametro-cnab240", Map.of("entidade", Map.of("id", entidade), "banco", Map.of("id", banco))).ok();
        }
        long convenio = jdbc.queryForObject("select max(id) from tribconvenio where descricao = ?", Long.class,
                "Convênio DAM " + tributo);
        // the convênio's account is at an agency of the bank that the bank's nosso número may name
        String numeroAgencia = String.valueOf(9000 + banco % 1000);
        List<Long> agencias = jdbc.queryForList("select id from agencia where banco = ? and agencia = ?", Long.class, banco,
                numeroAgencia);
        JsonNode agencia = agencias.isEmpty() ? api.post("/api/agencia", Map.of("banco", Map.of("id", banco), "agencia",
                numeroAgencia, "nomeAgencia", "Centro")).ok() : api.get("/api/agencia/" + agencias.get(0)).ok();
        api.patch("/api/contas-bancarias/" + jdbc.queryForObject("select c.id from contabancaria c join tribconvenio v"
                + " on v.entidade = c.entidade and v.contabancaria = c.contabancaria where v.id = ?", Long.class, convenio),
                List.of(replace("/agencia", agencia))).ok();
        List<Map<String, Object>> alteracoes = new java.util.ArrayList<>(List.of(replace("/entidadeRegistro",
                Map.of("id", entidade))));
        campos.forEach((campo, valor) -> alteracoes.add(replace("/" + campo, valor)));
        api.patch("/api/convenios/" + convenio, alteracoes).ok();
        JsonNode debito = debitoManual(cadastro, divida, tributo, 30.00, 45.00);
        return List.of(boleto(debito, 1), boleto(debito, 2));
    }

    /** The entity's client certificate for a bank in these Pix parameter columns (Convenios.certificado). */
    private void certificado(String arquivo, String nome, String senha) throws Exception {
        Convenios.certificado(jdbc, entidadePrincipal(), arquivo, nome, senha);
    }

    /** The boleto is cancelled: at its bank, then here. */
    private void cancelado(long boleto) throws Exception {
        long cancelamento = fiscal().post("/api/cancelamento-boleto", List.of(boleto)).expect(HttpStatus.ACCEPTED)
                .path("idCancelamento").asLong();
        completed(JobType.CANCELAMENTO_BOLETO_EM_LOTE);
        assertThat(api.get("/api/cancelamento-boleto/" + cancelamento).ok().path("situacao").asText())
                .as(api.get("/api/cancelamento-boleto/" + cancelamento + "/itens").body()).isEqualTo("CANCELADO");
        assertThat(jdbc.queryForObject("select cancelado from tribbloqueto where idkey = ?", String.class, boleto))
                .isEqualTo("S");
    }

    private static Map<String, Object> replace(String campo, Object valor) {
        return Map.of("op", "replace", "path", campo, "value", valor);
    }

    /** Sets a general parameter of the tax module to this value. */
    private void definir(String parametro, String valor) {
        parametro(parametro, valor);
        jdbc.update("update parametrogeral set valor = ? where modulo = '05' and parametro = ?", valor, parametro);
    }

    private JsonNode boleto(JsonNode debito, int parcela) throws Exception {
        return fiscal().post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", EXERCICIO, "divida",
                        debito.path("divida").asLong(), "subdivida", 0, "parcela", parcela)))).ok().path(0);
    }
}
