package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.StandIn;

import static br.com.ralronex.stubs.bancos.Febraban.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Bradesco's hybrid boleto API (boleto with Pix QR code) that BradescoAutenticacaoService and
 * IntegracaoBoletoBradescoService.generateBoletoHibrido call for a convênio of barcode type 20 (Bradesco CNAB 240 with
 * registration) registering online with boletoHibridoComPix. Its base address is the general parameter
 * BOLETO_BRADESCO_OAUTH_URL (a database row; the setting below only tells the tests where it answers), to which the
 * program adds its routes: the token route (/auth/server-mtls/v2/token) takes client id and secret (grant
 * client_credentials) and answers an access token; the registration route
 * (/boleto-hibrido/cobranca-registro/v1/gerarBoleto) takes a title under that bearer token (beneficiary's CNPJ,
 * negotiation = agency + account, wallet, nosso número of 11 digits, due date dd.MM.yyyy, value in cents, payer,
 * Pix key) and answers its linha digitável (linhaDig10), its bar code of bank 237 written as the bank does in
 * interleaved 2 of 5 bar widths (codBarras10), the Pix txid (iconcPgtoSpi) and the Pix copy-and-paste text
 * (wqrcdPdraoMercd). A title registered twice, an unknown token and a title without payer, value or Pix key are
 * refused (400/401 with a "mensagem").
 */
public class BradescoStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.bradesco.url";

    public static final String TOKEN = "/auth/server-mtls/v2/token";
    public static final String BOLETOS = "/boleto-hibrido/cobranca-registro/v1/gerarBoleto";

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Bar widths (n narrow, w wide) of each digit in interleaved 2 of 5. */
    private static final String[] LARGURAS = {"nnwwn", "wnnnw", "nwnnw", "wwnnn", "nnwnw", "wnwnn", "nwwnn", "nnnww",
        "wnnwn", "nwnwn"};

    /** Access tokens given, to their client id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Registered titles: beneficiary/negotiation/nosso número to bar code. */
    private final Map<String, String> titulos = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "bradesco";
    }

    @Override
    public int defaultPort() {
        return 8290;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(TOKEN, this::token);
        server.createContext(BOLETOS, this::boleto);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String par : readText(exchange).split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        if (form.getOrDefault("client_id", "").isBlank() || form.getOrDefault("client_secret", "").isBlank()
                || !"client_credentials".equals(form.get("grant_type"))) {
            sendJson(exchange, 401, Map.of("error", "invalid_client", "mensagem", "Credenciais inválidas"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, form.get("client_id"));
        sendJson(exchange, 200, Map.of("access_token", token, "token_type", "Bearer", "expires_in", 300));
    }

    private void boleto(HttpExchange exchange) throws IOException {
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!tokens.containsKey(bearer.replaceFirst("^Bearer ", ""))) {
            sendJson(exchange, 401, Map.of("mensagem", "Token inválido"));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, Map.of("mensagem", "Método não permitido"));
            return;
        }
        JsonNode titulo = readJson(exchange);
        String nossoNumero = titulo.path("ctitloCobrCdent").asText();
        String negociacao = titulo.path("cnegocCobr").asText();
        String carteira = titulo.path("cidtfdProdCobr").asText();
        String valor = titulo.path("vnmnalTitloCobr").asText();
        String chave = titulo.path("ialiasAdsaoCta").asText();
        LocalDate vencimento;
        try {
            vencimento = LocalDate.parse(titulo.path("dvctoTitloCobr").asText(), DATA);
        } catch (DateTimeParseException e) {
            vencimento = null;
        }
        if (!nossoNumero.matches("\\d{11}") || !negociacao.matches("\\d{18}") || !carteira.matches("\\d{2}")
                || !valor.matches("\\d{1,10}") || Long.parseLong(valor) <= 0 || vencimento == null
                || titulo.path("nroCpfCnpjSacdo").asText().isBlank() || titulo.path("isacdoTitloCobr").asText().isBlank()
                || chave.isBlank()) {
            sendJson(exchange, 400, Map.of("mensagem", "Título inválido: nosso número, negociação, carteira, vencimento,"
                    + " valor, pagador e chave Pix são obrigatórios (" + nossoNumero + ")"));
            return;
        }
        // campo livre: agency (4), wallet (2), nosso número (11), account (7), 0
        String campoLivre = negociacao.substring(0, 4) + carteira + nossoNumero + negociacao.substring(11) + "0";
        String fatorValor = fator(vencimento) + String.format("%010d", Long.parseLong(valor));
        String semDv = "2379" + fatorValor + campoLivre;
        String dv = mod11(semDv);
        String codigoBarras = semDv.substring(0, 4) + dv + semDv.substring(4);
        String chaveTitulo = titulo.path("nroCpfCnpjBenef").asText() + "/" + negociacao + "/" + nossoNumero;
        if (titulos.putIfAbsent(chaveTitulo, codigoBarras) != null) {
            sendJson(exchange, 400, Map.of("mensagem", "Título com nosso número " + nossoNumero + " já registrado"));
            return;
        }
        String campo1 = "2379" + campoLivre.substring(0, 5);
        String campo2 = campoLivre.substring(5, 15);
        String campo3 = campoLivre.substring(15);
        String linha = String.format("%s.%s %s.%s %s.%s %s %s", (campo1 + mod10(campo1)).substring(0, 5),
                (campo1 + mod10(campo1)).substring(5), (campo2 + mod10(campo2)).substring(0, 5),
                (campo2 + mod10(campo2)).substring(5), (campo3 + mod10(campo3)).substring(0, 5),
                (campo3 + mod10(campo3)).substring(5), dv, fatorValor);
        String txid = ("BRADESCO" + nossoNumero + UUID.randomUUID().toString().replace("-", "")).substring(0, 32);
        sendJson(exchange, 200, Map.of("linhaDig10", linha, "codBarras10", barras(codigoBarras), "iconcPgtoSpi", txid,
                "wqrcdPdraoMercd", pix(chave, Long.parseLong(valor), txid)));
    }

    /** The bar code as Bradesco writes it: each pair of digits as 5 bars (first digit) with their spaces (second, capitals wide). */
    private static String barras(String codigoBarras) {
        StringBuilder barras = new StringBuilder("<");
        for (int i = 0; i < codigoBarras.length(); i += 2) {
            String barra = LARGURAS[codigoBarras.charAt(i) - '0'];
            String espaco = LARGURAS[codigoBarras.charAt(i + 1) - '0'];
            for (int j = 0; j < 5; j++) {
                char c = barra.charAt(j);
                barras.append(espaco.charAt(j) == 'w' ? Character.toUpperCase(c) : c);
            }
        }
        return barras.append('>').toString();
    }
}
