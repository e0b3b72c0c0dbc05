package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.StandIn;

import static br.com.ralronex.stubs.bancos.Febraban.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in of Delbank's charges API that IntegracaoBoletoDelBankService calls for a convênio of barcode type 22
 * (Delbank with registration) registering online. Its base address is the general parameter BOLETO_DELBANK_URL (a
 * database row; the setting below only tells the tests where it answers), to which the program adds /v1/charges; the
 * caller is known by the header x-delbank-api-key (general parameter DELBANK_CHAVE_AUTENTICACAO, whose value is the
 * setting stubs.delbank.api-key). The route takes a charge (type BANKSLIP or BANKSLIP_PIX, correlation id, your
 * number, due date, amount, payer and final beneficiary) and answers it with the bank's our number (11 digits, in
 * sequence), its bar code and digitable line of bank 435 (campo livre: our number, the beneficiary's CNPJ root, 000000)
 * and, for BANKSLIP_PIX, the Pix copy-and-paste text (qrCode). A charge whose your number the beneficiary already
 * registered, an unknown key and a charge without payer, amount or due date are refused (400/401, problem details).
 */
public class DelbankStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.delbank.url";
    public static final String API_KEY_SETTING = "stubs.delbank.api-key";

    public static final String CHARGES = "/v1/charges";

    private static final String API_KEY = "delbank-chave-municipio";

    /** Registered charges: beneficiary's document/your number to our number. */
    private final Map<String, String> cobrancas = new ConcurrentHashMap<>();
    private final AtomicLong ourNumber = new AtomicLong();

    @Override
    public String name() {
        return "delbank";
    }

    @Override
    public int defaultPort() {
        return 8291;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url, API_KEY_SETTING, API_KEY);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(CHARGES, this::charges);
    }

    private synchronized void charges(HttpExchange exchange) throws IOException {
        if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("x-delbank-api-key"))) {
            sendJson(exchange, 401, erro(401, "Unauthorized", "Chave de autenticação inválida"));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, erro(405, "Method Not Allowed", "Método não permitido"));
            return;
        }
        JsonNode cobranca = readJson(exchange);
        String seuNumero = cobranca.path("yourNumber").asText();
        String beneficiario = cobranca.path("finalBeneficiary").path("document").asText().replaceAll("\\D", "");
        BigDecimal valor = cobranca.path("amount").decimalValue();
        LocalDate vencimento;
        try {
            vencimento = LocalDate.parse(cobranca.path("dueDate").asText());
        } catch (DateTimeParseException e) {
            vencimento = null;
        }
        if (seuNumero.isBlank() || beneficiario.length() != 14 || valor.signum() <= 0 || vencimento == null
                || cobranca.path("payer").path("document").asText().isBlank()
                || cobranca.path("payer").path("name").asText().isBlank()) {
            sendJson(exchange, 400, erro(400, "Bad Request", "Cobrança inválida: seu número, vencimento, valor, pagador e"
                    + " beneficiário são obrigatórios (" + seuNumero + ")"));
            return;
        }
        String chave = beneficiario + "/" + seuNumero;
        if (cobrancas.containsKey(chave)) {
            sendJson(exchange, 400, erro(400, "Bad Request", "Cobrança com seu número " + seuNumero + " já registrada"));
            return;
        }
        String nosso = String.format("%011d", ourNumber.incrementAndGet());
        cobrancas.put(chave, nosso);
        String campoLivre = nosso + beneficiario.substring(0, 8) + "000000";
        String fatorValor = fator(vencimento) + String.format("%010d", valor.movePointRight(2).longValueExact());
        String semDv = "4359" + fatorValor + campoLivre;
        String dv = mod11(semDv);
        String codigoBarras = semDv.substring(0, 4) + dv + semDv.substring(4);
        String campo1 = "4359" + campoLivre.substring(0, 5);
        String campo2 = campoLivre.substring(5, 15);
        String campo3 = campoLivre.substring(15);
        String linha = campo1 + mod10(campo1) + campo2 + mod10(campo2) + campo3 + mod10(campo3) + dv + fatorValor;
        String correlationId = cobranca.path("correlationId").asText();
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("type", cobranca.path("type").asText());
        resposta.put("correlationId", correlationId);
        resposta.put("amount", valor);
        resposta.put("yourNumber", seuNumero);
        resposta.put("ourNumber", nosso);
        resposta.put("dueDate", vencimento + "T00:00:00");
        resposta.put("barCode", codigoBarras);
        resposta.put("digitableLine", linha);
        if ("BANKSLIP_PIX".equals(cobranca.path("type").asText())) {
            resposta.put("qrCode", pix(beneficiario, valor.movePointRight(2).longValueExact(),
                    correlationId.replace("-", "")));
        }
        resposta.put("status", "REGISTERED");
        sendJson(exchange, 201, resposta);
    }

    private static Map<String, Object> erro(int status, String titulo, String mensagem) {
        return Map.of("type", "about:blank", "title", titulo, "status", status, "errors", List.of(mensagem));
    }
}
