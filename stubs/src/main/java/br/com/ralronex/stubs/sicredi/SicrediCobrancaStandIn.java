package br.com.ralronex.stubs.sicredi;

import br.com.ralronex.stubs.StandIn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Sicredi's API de Cobrança (the partner API, api-parceiro.sicredi.com.br), a server apart from the ecomm
 * API of {@link SicrediStandIn}: IntegracaoBoletoSicrediService writes boletos off there (cancelarBoleto) and
 * AutenticacaoSicrediService gets its access token there. Its base address is the general parameter
 * BOLETO_SICREDI_API_PIX_URL; the API key (x-api-key) is the parameter or convênio credential BOLETO_SICREDI_TOKEN and
 * the access code BOLETO_CODIGO_ACESSO_SICREDI (database rows: the settings below only tell the tests where it answers
 * and which API key it gives out). Routes: POST /auth/openapi/token (form, context COBRANCA, scope cobranca) gives the
 * beneficiário (username: código do beneficiário followed by the cooperativa) an access token of five minutes and a
 * refresh token of thirty, for the grant password (the access code is fixed at the first sign-in of a username) or
 * refresh_token; PATCH /cobranca/boleto/v1/boletos/{nossoNumero}/baixa, with the token and API key it was given for,
 * writes off a title of the bank's book ({@link CarteiraSicredi}) of the beneficiário of the headers cooperativa,
 * posto and codigoBeneficiario. An unknown title is refused (404) and a title already written off answers "Título já
 * baixado" (422), with a code, a message and the parameter at fault.
 */
public class SicrediCobrancaStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.sicredi-cobranca.url";
    public static final String API_KEY_SETTING = "stubs.sicredi-cobranca.api-key";

    public static final String TOKEN = "/auth/openapi/token";
    public static final String BOLETOS = "/cobranca/boleto/v1/boletos/";

    static final String API_KEY = "sicredi-cobranca-stand-in-key";

    private static final long TOKEN_SECONDS = 300;
    private static final long REFRESH_SECONDS = 1800;

    /** A token given: the username and API key it was given to, and when it expires. */
    private record Token(String username, String apiKey, Instant expira) {
    }

    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();

    /** Access codes by username, fixed at the first sign-in. */
    private final Map<String, String> codigosAcesso = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "sicredi-cobranca";
    }

    @Override
    public int defaultPort() {
        return 8280;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url, API_KEY_SETTING, API_KEY);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(TOKEN, this::token);
        server.createContext(BOLETOS, this::baixa);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String par : readText(exchange).split("&")) {
            String[] kv = par.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        if (!API_KEY.equals(apiKey)) {
            sendJson(exchange, 401, Map.of("error", "unauthorized_client", "error_description", "API key inválida"));
            return;
        }
        if (!"COBRANCA".equals(exchange.getRequestHeaders().getFirst("context")) || !"cobranca".equals(form.get("scope"))) {
            sendJson(exchange, 400, Map.of("error", "invalid_scope", "error_description", "Contexto ou escopo inválido"));
            return;
        }
        String username;
        if ("password".equals(form.get("grant_type"))) {
            username = form.getOrDefault("username", "");
            String codigo = form.getOrDefault("password", "");
            if (!username.matches("\\d{9,}") || codigo.isBlank()
                    || !codigo.equals(codigosAcesso.computeIfAbsent(username, u -> codigo))) {
                sendJson(exchange, 400, Map.of("error", "invalid_grant", "error_description", "Credenciais inválidas"));
                return;
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            Token refresh = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
            if (refresh == null || refresh.expira().isBefore(Instant.now()) || !apiKey.equals(refresh.apiKey())) {
                sendJson(exchange, 400, Map.of("error", "invalid_grant", "error_description", "Refresh token inválido"));
                return;
            }
            username = refresh.username();
        } else {
            sendJson(exchange, 400, Map.of("error", "unsupported_grant_type"));
            return;
        }
        String acesso = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(acesso, new Token(username, apiKey, Instant.now().plusSeconds(TOKEN_SECONDS)));
        refreshTokens.put(refresh, new Token(username, apiKey, Instant.now().plusSeconds(REFRESH_SECONDS)));
        sendJson(exchange, 200, Map.of("access_token", acesso, "token_type", "bearer", "expires_in", TOKEN_SECONDS,
                "refresh_token", refresh, "refresh_expires_in", REFRESH_SECONDS, "scope", "cobranca"));
    }

    private void baixa(HttpExchange exchange) throws IOException {
        String caminho = exchange.getRequestURI().getPath().substring(BOLETOS.length());
        if (!"PATCH".equals(exchange.getRequestMethod()) || !caminho.endsWith("/baixa")) {
            erro(exchange, 405, "405", "Operação não permitida", "metodo");
            return;
        }
        String autorizacao = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = autorizacao == null || !autorizacao.startsWith("Bearer ") ? null
                : tokens.get(autorizacao.substring("Bearer ".length()));
        if (token == null || token.expira().isBefore(Instant.now())
                || !token.apiKey().equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            erro(exchange, 401, "401", "Token inválido ou expirado", "Authorization");
            return;
        }
        String cooperativa = cabecalho(exchange, "cooperativa");
        String posto = cabecalho(exchange, "posto");
        String beneficiario = cabecalho(exchange, "codigoBeneficiario");
        if (!token.username().equals(beneficiario + cooperativa)) {
            erro(exchange, 403, "403", "Beneficiário não autorizado para o token", "codigoBeneficiario");
            return;
        }
        String nossoNumero = caminho.substring(0, caminho.length() - "/baixa".length());
        String chave = CarteiraSicredi.chave(cooperativa, posto, beneficiario, nossoNumero);
        if (!CarteiraSicredi.TITULOS.containsKey(chave)) {
            erro(exchange, 404, "404", "Título não encontrado", "nossoNumero");
        } else if (CarteiraSicredi.BAIXADOS.putIfAbsent(chave, LocalDate.now()) != null) {
            erro(exchange, 422, "422", "Título já baixado", "nossoNumero");
        } else {
            sendJson(exchange, 202, Map.of("transactionId", UUID.randomUUID().toString(), "dataMovimento",
                    LocalDate.now().toString(), "dataHoraRegistro", LocalDateTime.now().toString(), "nossoNumero",
                    nossoNumero, "tipoMensagem", "BAIXA", "statusComando", "MOVIMENTO_ENVIADO"));
        }
    }

    private static String cabecalho(HttpExchange exchange, String nome) {
        String valor = exchange.getRequestHeaders().getFirst(nome);
        return valor == null ? "" : valor;
    }

    private static void erro(HttpExchange exchange, int status, String codigo, String mensagem, String parametro)
            throws IOException {
        sendJson(exchange, status, Map.of("code", codigo, "message", mensagem, "parameter", parametro));
    }
}
