package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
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
    private static final LocalDate BASE_FATOR = LocalDate.of(1997, 10, 7);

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

    /** The Pix copy-and-paste text (EMV) of this key, value in cents and txid, with its CRC16. */
    private static String pix(String chave, long centavos, String txid) {
        String conta = emv("00", "br.gov.bcb.pix") + emv("01", chave);
        String texto = emv("00", "01") + emv("26", conta) + emv("52", "0000") + emv("53", "986")
                + emv("54", String.format("%d.%02d", centavos / 100, centavos % 100)) + emv("58", "BR")
                + emv("59", "BENEFICIARIO") + emv("60", "CIDADE") + emv("62", emv("05", txid)) + "6304";
        int crc = 0xFFFF;
        for (byte b : texto.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return texto + String.format("%04X", crc & 0xFFFF);
    }

    private static String emv(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    /** FEBRABAN due-date factor: days since 1997-10-07, starting again at 1000 after 9999. */
    private static String fator(LocalDate vencimento) {
        long dias = ChronoUnit.DAYS.between(BASE_FATOR, vencimento);
        return String.format("%04d", dias < 10000 ? dias : (dias - 10000) % 9000 + 1000);
    }

    /** Module 11 (weights 2 to 9) of the bar code: 0, 10 and 11 give 1. */
    private static String mod11(String numero) {
        int soma = 0;
        for (int i = numero.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (numero.charAt(i) - '0') * peso;
        }
        int dv = 11 - soma % 11;
        return String.valueOf(dv == 0 || dv > 9 ? 1 : dv);
    }

    /** Module 10 of a field of the digitable line. */
    private static String mod10(String campo) {
        int soma = 0;
        for (int i = campo.length() - 1, peso = 2; i >= 0; i--, peso = 3 - peso) {
            int produto = (campo.charAt(i) - '0') * peso;
            soma += produto / 10 + produto % 10;
        }
        return String.valueOf((10 - soma % 10) % 10);
    }
}
