package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.StandIn;

import static br.com.ralronex.stubs.bancos.Febraban.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in of Banco do Brasil's APIs that IntegracaoBoletoBBService calls for a convênio of barcode type 8 (BB,
 * convênio de 7 posições) registering online. Its routes, whose full addresses are the general parameters (database
 * rows; the setting below only tells the tests where it answers): BOLETO_BB_OAUTH_URL = /oauth/token (client
 * credentials in the Basic header: a bearer token for the scopes asked); BOLETO_BB_EMISSAO = /cobrancas/v2/boletos
 * (POST registers the title of the body: convênio, carteira, nosso número "000" + convênio + 10 digits, value, due
 * date "dd.MM.yyyy", payer; answers its bar code and linha digitável of bank 001, and a Pix QR code when indicadorPix
 * is S; /{numero}/baixar cancels it); BOLETO_BB_API_PIX_URL = /pix/v1 (POST arrecadacao-qrcodes: the Pix charge of a
 * guide's bar code under the convênio's Pix key, answered with its txid and BR Code). Every call but the token's must
 * carry a token it gave (good for all the application's APIs, as the program keeps one token per bank and operation
 * whatever the scopes) and the gw-dev-app-key; a title registered twice, one of another convênio, one
 * unknown and a charge of an unknown bar code are refused with BB's error bodies; a title already cancelled is refused
 * with code 4923892 (which the program takes as cancelled). BB Pay (checkout and arrecadação: payment requests,
 * participants, payments, card payment links) answers under the same token and app key: see {@link BbPay}.
 */
public class BancoDoBrasilStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.bancodobrasil.url";

    public static final String OAUTH = "/oauth/token";
    public static final String BOLETOS = "/cobrancas/v2/boletos";
    public static final String PIX = "/pix/v1";
    public static final String BBPAY = BbPay.CHECKOUT;
    public static final String BBPAY_ARRECADACAO = BbPay.ARRECADACAO;

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Tokens given, to the client (application) they were given to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Registered titles by numero (20 digits): their fields; "baixa" once cancelled. */
    private final Map<String, Map<String, Object>> titulos = new ConcurrentHashMap<>();

    /** Pix charges by txid: the bar code, value and key. */
    private final Map<String, Map<String, Object>> cobrancasPix = new ConcurrentHashMap<>();

    private final AtomicLong contratos = new AtomicLong(19_000_000);

    private final BbPay bbPay = new BbPay();

    @Override
    public String name() {
        return "bancodobrasil";
    }

    @Override
    public int defaultPort() {
        return 8260;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(OAUTH, this::token);
        server.createContext(BOLETOS, this::boletos);
        server.createContext(PIX + "/arrecadacao-qrcodes", this::pix);
        server.createContext(BbPay.CHECKOUT, exchange -> {
            if (autorizado(exchange)) {
                bbPay.checkout(exchange);
            }
        });
        server.createContext(BbPay.ARRECADACAO, exchange -> {
            if (autorizado(exchange)) {
                bbPay.arrecadacao(exchange);
            }
        });
    }

    private void token(HttpExchange exchange) throws IOException {
        String basic = exchange.getRequestHeaders().getFirst("Authorization");
        String[] credenciais = basic == null || !basic.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        Map<String, String> form = form(readText(exchange));
        if (credenciais.length != 2 || credenciais[0].isBlank() || credenciais[1].isBlank()
                || !"client_credentials".equals(form.get("grant_type"))) {
            sendJson(exchange, 401, Map.of("error", "invalid_client", "error_description", "Credenciais inválidas"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, credenciais[0]);
        sendJson(exchange, 200, Map.of("access_token", token, "token_type", "Bearer", "expires_in", 600,
                "scope", form.getOrDefault("scope", "")));
    }

    private void boletos(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            return;
        }
        String resto = exchange.getRequestURI().getPath().substring(BOLETOS.length()).replaceAll("^/|/$", "");
        if (resto.isEmpty() && "POST".equals(exchange.getRequestMethod())) {
            registrar(exchange, readJson(exchange));
        } else if (resto.matches("\\d+/baixar") && "POST".equals(exchange.getRequestMethod())) {
            baixar(exchange, resto.substring(0, resto.indexOf('/')), readJson(exchange));
        } else {
            erro(exchange, 404, "4678420", "Operação não disponível: " + exchange.getRequestMethod() + " " + resto);
        }
    }

    private void registrar(HttpExchange exchange, JsonNode titulo) throws IOException {
        String convenio = String.format("%07d", titulo.path("numeroConvenio").asLong());
        String numero = titulo.path("numeroTituloCliente").asText();
        BigDecimal valor = titulo.path("valorOriginal").decimalValue();
        if (!numero.matches("000\\d{17}") || !numero.substring(3, 10).equals(convenio)) {
            erro(exchange, 400, "4874912", "Número do título do cliente inválido para o convênio " + convenio);
        } else if (titulo.path("numeroCarteira").asLong() <= 0) {
            erro(exchange, 400, "4874913", "Carteira não informada");
        } else if (valor.signum() <= 0) {
            erro(exchange, 400, "4874914", "Valor original deve ser maior que zero");
        } else if (titulo.path("pagador").path("numeroInscricao").asText().isBlank()) {
            erro(exchange, 400, "4874916", "Pagador não informado");
        } else {
            LocalDate vencimento = LocalDate.parse(titulo.path("dataVencimento").asText(), DATA);
            String carteira = String.format("%02d", titulo.path("numeroCarteira").asLong() % 100);
            String campoLivre = "000000" + numero.substring(3) + carteira;
            String fatorValor = fator(vencimento) + String.format("%010d", valor.movePointRight(2).longValueExact());
            String semDv = "0019" + fatorValor + campoLivre;
            String dv = mod11(semDv);
            String codigoBarras = semDv.substring(0, 4) + dv + semDv.substring(4);
            String campo1 = "0019" + campoLivre.substring(0, 5);
            String campo2 = campoLivre.substring(5, 15);
            String campo3 = campoLivre.substring(15);
            String linha = campo1 + mod10(campo1) + campo2 + mod10(campo2) + campo3 + mod10(campo3) + dv + fatorValor;
            Map<String, Object> registro = new LinkedHashMap<>(Map.of("numero", numero, "convenio", convenio,
                    "codigoBarras", codigoBarras, "valor", valor, "vencimento", vencimento));
            if (titulos.putIfAbsent(numero, registro) != null) {
                erro(exchange, 400, "4874915", "Nosso Número já incluído anteriormente.");
                return;
            }
            Map<String, Object> resposta = new LinkedHashMap<>(Map.of("numero", numero, "numeroCarteira",
                    titulo.path("numeroCarteira").asLong(), "numeroVariacaoCarteira",
                    titulo.path("numeroVariacaoCarteira").asLong(), "codigoCliente", Long.parseLong(convenio),
                    "linhaDigitavel", linha, "codigoBarraNumerico", codigoBarras, "numeroContratoCobranca",
                    contratos.incrementAndGet()));
            if ("S".equals(titulo.path("indicadorPix").asText())) {
                String txid = cobrar(codigoBarras, valor, "cobranca@bb.com.br");
                resposta.put("qrCode", Map.of("url", "qrcodepix.bb.com.br/pix/v2/" + txid, "txId", txid,
                        "emv", cobrancasPix.get(txid).get("emv")));
            }
            sendJson(exchange, 201, resposta);
        }
    }

    private void baixar(HttpExchange exchange, String numero, JsonNode pedido) throws IOException {
        Map<String, Object> titulo = titulos.get(numero);
        if (titulo == null || !titulo.get("convenio").equals(String.format("%07d", pedido.path("numeroConvenio").asLong()))) {
            sendJson(exchange, 404, Map.of("errors", List.of(Map.of("code", "4678420", "message",
                    "Título não encontrado para o convênio", "version", "1"))));
        } else if (titulo.putIfAbsent("baixa", LocalDateTime.now()) != null) {
            sendJson(exchange, 404, Map.of("errors", List.of(Map.of("code", "4923892", "message",
                    "Título já baixado ou liquidado", "version", "1"))));
        } else {
            sendJson(exchange, 200, Map.of("numeroContratoCobranca", String.valueOf(contratos.incrementAndGet()),
                    "dataBaixa", LocalDate.now().format(DATA), "horarioBaixa",
                    LocalTime.now().truncatedTo(ChronoUnit.SECONDS).toString()));
        }
    }

    private void pix(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            return;
        }
        JsonNode cobranca = readJson(exchange);
        String codigoBarras = cobranca.path("codigoGuiaRecebimento").asText();
        String chave = cobranca.path("codigoSolicitacaoBancoCentralBrasil").asText();
        BigDecimal valor = cobranca.path("valorOriginalSolicitacao").decimalValue();
        if (!codigoBarras.matches("\\d{44}")) {
            erro(exchange, 400, "1160", "Código da guia de recebimento inválido");
        } else if (chave.isBlank()) {
            erro(exchange, 400, "1161", "Chave Pix do recebedor não informada");
        } else if (valor.signum() <= 0) {
            erro(exchange, 400, "1162", "Valor original da solicitação inválido");
        } else if (cobrancasPix.values().stream().anyMatch(c -> codigoBarras.equals(c.get("codigoBarras")))) {
            erro(exchange, 400, "1163", "Já existe solicitação de pagamento ativa para a guia");
        } else {
            String txid = cobrar(codigoBarras, valor, chave);
            sendJson(exchange, 201, Map.of("timestampCriacaoSolicitacao", LocalDateTime.now().toString(),
                    "estadoSolicitacao", "ATIVA", "codigoConciliacaoSolicitante", txid,
                    "numeroVersaoSolicitacaoPagamento", 1, "linkQrCode", "qrcodepix.bb.com.br/pix/v2/" + txid,
                    "qrCode", cobrancasPix.get(txid).get("emv")));
        }
    }

    /** A Pix charge of this bar code: its txid; its BR Code (EMV, CRC16) carries the key, value and txid. */
    private String cobrar(String codigoBarras, BigDecimal valor, String chave) {
        String txid = "BB" + codigoBarras.substring(codigoBarras.length() - 23);
        String conta = emv("00", "BR.GOV.BCB.PIX") + emv("01", chave);
        String payload = emv("00", "01") + emv("01", "12") + emv("26", conta) + emv("52", "0000") + emv("53", "986")
                + emv("54", valor.setScale(2).toPlainString()) + emv("58", "BR") + emv("59", "MUNICIPIO")
                + emv("60", "BRASILIA") + emv("62", emv("05", txid)) + "6304";
        Map<String, Object> cobranca = new HashMap<>(Map.of("codigoBarras", codigoBarras, "valor", valor, "chave", chave,
                "emv", payload + crc16(payload)));
        cobrancasPix.put(txid, cobranca);
        return txid;
    }

    /** A token given (it serves every API of the application, whatever scopes were asked) and an app key. */
    private boolean autorizado(HttpExchange exchange) throws IOException {
        String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        if (bearer == null || !tokens.containsKey(bearer.replaceFirst("^Bearer ", ""))) {
            erro(exchange, 401, "401", "Token inválido");
            return false;
        }
        String appKey = form(exchange.getRequestURI().getRawQuery()).get("gw-dev-app-key");
        if (appKey == null || appKey.isBlank()) {
            erro(exchange, 401, "401", "gw-dev-app-key não informada");
            return false;
        }
        return true;
    }

    static void send(HttpExchange exchange, int status, Object value) throws IOException {
        sendJson(exchange, status, value);
    }

    static void erro(HttpExchange exchange, int status, String codigo, String mensagem) throws IOException {
        sendJson(exchange, status, Map.of("erros", List.of(Map.of("codigo", codigo, "versao", "1", "mensagem", mensagem,
                "ocorrencia", UUID.randomUUID().toString()))));
    }

    static Map<String, String> form(String texto) {
        Map<String, String> valores = new HashMap<>();
        if (texto != null) {
            for (String par : texto.split("&")) {
                String[] kv = par.split("=", 2);
                if (kv.length == 2) {
                    valores.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return valores;
    }
}
