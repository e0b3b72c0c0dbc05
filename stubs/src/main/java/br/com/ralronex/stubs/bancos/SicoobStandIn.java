package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.Jwt;
import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in of Sicoob's APIs that SicoobPixPagoService and AutenticacaoSicoobService call (the client's certificate
 * is loaded by the program, not presented over http). Its routes, whose full addresses are the general parameters:
 * <ul>
 * <li>BOLETO_SICOOB_OAUTH_URL = /oauth/token: client_credentials with client_id and scope answers a signed JWT (its
 * exp read by the program) for five minutes; the other routes need it as bearer with the same client_id header;</li>
 * <li>BOLETO_SICOOB_API_REGPIX_URL = /cobranca-bancaria/v3 (or /v2, the older paths): the payment requests
 * ("solicitação de movimentação"): POST /boletos/movimentacoes (v2: /boletos/solicitacoes/movimentacao) with
 * numeroCliente (v2 numeroContrato), tipoMovimento and the days (dataInicial, dataFinal) keeps the request and answers
 * its codigoSolicitacao; GET on the same path with the client and codigoSolicitacao answers the request's records in
 * files of at most 100 (quantidadeTotalRegistros, quantidadeArquivo, idArquivos), or the message "Solicitação não
 * retornou nenhum registro."; GET /boletos/movimentacoes/download (v2 /boletos/movimentacao-download) with the file's
 * idArquivo answers it, a zip (Base64) of a JSON list of movements. The movements of kind 5 (liquidations) are the
 * titles the bank settled: a folder (sicoob.stand-in.dir, default $TMP/sicoob-stand-in) holds, per client and day,
 * {numeroCliente}/{yyyy-MM-dd}.json, a JSON list of the titles settled that day (seuNumero, valorLiquido and any other
 * field of the movement), which it gives the movement's kind, client and period; other kinds have none. An unknown
 * request or file, a request without client or days, are refused with Sicoob's "mensagens" body;</li>
 * <li>BOLETO_SICOOB_API_PIX_WEBHOOK = /pix/api/v2/webhook: the Pix webhook of a key (PUT, GET, DELETE
 * /{chave} under its token; GET /pix/api/v2/webhook lists them; see PixWebhooks).</li>
 * </ul>
 */
public class SicoobStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.sicoob.url";
    public static final String DIR_SETTING = "sicoob.stand-in.dir";

    public static final String OAUTH = "/oauth/token";
    public static final String COBRANCA = "/cobranca-bancaria/v3";
    public static final String PIX = "/pix/api/v2";

    private static final String SEGREDO = "sicoob-stand-in-secret";
    private static final int POR_ARQUIVO = 100;

    private final PixWebhooks webhooks = new PixWebhooks(PIX);

    private final AtomicLong codigos = new AtomicLong(7_000_000);

    /** Requests by code: the client and the files (each a list of movements). */
    private final Map<Long, Map<String, Object>> solicitacoes = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "sicoob";
    }

    @Override
    public int defaultPort() {
        return 8265;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url, DIR_SETTING, pasta().toString());
    }

    private static Path pasta() {
        return Path.of(System.getProperty(DIR_SETTING, System.getProperty("java.io.tmpdir") + "/sicoob-stand-in"));
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(OAUTH, this::token);
        server.createContext("/cobranca-bancaria/", exchange -> {
            if (autorizado(exchange)) {
                movimentacoes(exchange);
            }
        });
        server.createContext(webhooks.path(), exchange -> {
            boolean lista = "GET".equals(exchange.getRequestMethod())
                    && exchange.getRequestURI().getPath().replaceAll("/$", "").equals(webhooks.path());
            if (lista || autorizado(exchange)) {
                webhooks.handle(exchange);
            }
        });
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = BancoDoBrasilStandIn.form(readText(exchange));
        if (!"client_credentials".equals(form.get("grant_type")) || form.getOrDefault("client_id", "").isBlank()
                || form.getOrDefault("scope", "").isBlank()) {
            sendJson(exchange, 400, Map.of("error", "invalid_request", "error_description",
                    "grant_type client_credentials, client_id e scope são obrigatórios"));
            return;
        }
        sendJson(exchange, 200, Map.of("access_token", Jwt.sign(form.get("client_id"), 300, SEGREDO), "token_type", "Bearer",
                "expires_in", 300, "scope", form.get("scope")));
    }

    private boolean autorizado(HttpExchange exchange) throws IOException {
        String cliente = Jwt.subject(exchange.getRequestHeaders().getFirst("Authorization"), SEGREDO);
        if (cliente == null || !cliente.equals(exchange.getRequestHeaders().getFirst("client_id"))) {
            sendJson(exchange, 401, Map.of("message", "Token ausente, inválido ou de outro client_id"));
            return false;
        }
        return true;
    }

    private void movimentacoes(HttpExchange exchange) throws IOException {
        String caminho = exchange.getRequestURI().getPath().replaceFirst("^/cobranca-bancaria/v\\d", "").replaceAll("/$", "");
        Map<String, String> query = BancoDoBrasilStandIn.form(exchange.getRequestURI().getRawQuery());
        String metodo = exchange.getRequestMethod();
        boolean pedido = List.of("/boletos/movimentacoes", "/boletos/solicitacoes/movimentacao").contains(caminho);
        if (pedido && "POST".equals(metodo)) {
            solicitar(exchange, readJson(exchange));
        } else if (pedido && "GET".equals(metodo)) {
            consultar(exchange, query);
        } else if (List.of("/boletos/movimentacoes/download", "/boletos/movimentacao-download").contains(caminho)
                && "GET".equals(metodo)) {
            baixar(exchange, query);
        } else {
            mensagem(exchange, 404, "Recurso não encontrado: " + metodo + " " + caminho);
        }
    }

    private void solicitar(HttpExchange exchange, JsonNode pedido) throws IOException {
        long cliente = pedido.path("numeroCliente").asLong(pedido.path("numeroContrato").asLong());
        String inicial = pedido.path("dataInicial").asText("");
        String fim = pedido.path("dataFinal").asText("");
        if (cliente <= 0 || inicial.length() < 10 || fim.length() < 10) {
            mensagem(exchange, 400, "numeroCliente, dataInicial e dataFinal são obrigatórios");
            return;
        }
        List<JsonNode> registros = new ArrayList<>();
        if (pedido.path("tipoMovimento").asInt() == 5) {
            for (LocalDate dia = LocalDate.parse(inicial.substring(0, 10)); !dia.isAfter(LocalDate.parse(fim.substring(0, 10)));
                    dia = dia.plusDays(1)) {
                Path arquivo = pasta().resolve(cliente + "/" + dia + ".json");
                if (Files.exists(arquivo)) {
                    for (JsonNode titulo : JSON.readTree(arquivo.toFile())) {
                        ObjectNode movimento = ((ObjectNode) titulo).deepCopy();
                        movimento.put("siglaMovimento", "LIQUIDACAO").put("numeroCliente", cliente)
                                .put("dataInicioMovimento", inicial).put("dataFimMovimento", fim);
                        if (!movimento.hasNonNull("dataLiquidacao")) {
                            movimento.put("dataLiquidacao", dia + "T00:00:00-03:00");
                        }
                        registros.add(movimento);
                    }
                }
            }
        }
        List<List<JsonNode>> arquivos = new ArrayList<>();
        for (int i = 0; i < registros.size(); i += POR_ARQUIVO) {
            arquivos.add(registros.subList(i, Math.min(registros.size(), i + POR_ARQUIVO)));
        }
        long codigo = codigos.incrementAndGet();
        solicitacoes.put(codigo, Map.of("cliente", cliente, "arquivos", arquivos, "registros", registros.size()));
        ObjectNode resposta = JSON.createObjectNode();
        resposta.putObject("resultado").put("mensagem", "Solicitação recebida com sucesso.").put("codigoSolicitacao", codigo);
        sendJson(exchange, 200, resposta);
    }

    @SuppressWarnings("unchecked")
    private void consultar(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> solicitacao = solicitacao(exchange, query);
        if (solicitacao == null) {
            return;
        }
        List<List<JsonNode>> arquivos = (List<List<JsonNode>>) solicitacao.get("arquivos");
        if (arquivos.isEmpty()) {
            mensagem(exchange, 400, "Solicitação não retornou nenhum registro.");
            return;
        }
        ObjectNode resultado = JSON.createObjectNode();
        ObjectNode dados = resultado.putObject("resultado").put("codigoSolicitacao", Long.parseLong(query.get("codigoSolicitacao")))
                .put("quantidadeTotalRegistros", String.valueOf(solicitacao.get("registros"))).put("quantidadeArquivo", arquivos.size());
        ArrayNode ids = dados.putArray("idArquivos");
        for (int i = 1; i <= arquivos.size(); i++) {
            ids.add(i);
        }
        sendJson(exchange, 200, resultado);
    }

    @SuppressWarnings("unchecked")
    private void baixar(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> solicitacao = solicitacao(exchange, query);
        if (solicitacao == null) {
            return;
        }
        List<List<JsonNode>> arquivos = (List<List<JsonNode>>) solicitacao.get("arquivos");
        int id = query.getOrDefault("idArquivo", "").matches("\\d{1,9}") ? Integer.parseInt(query.get("idArquivo")) : 0;
        if (id < 1 || id > arquivos.size()) {
            mensagem(exchange, 404, "Arquivo " + query.get("idArquivo") + " não encontrado na solicitação");
            return;
        }
        String nome = "movimentacao_" + query.get("codigoSolicitacao") + "_" + id;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(nome + ".json"));
            out.write(JSON.writeValueAsBytes(arquivos.get(id - 1)));
            out.closeEntry();
        }
        ObjectNode resposta = JSON.createObjectNode();
        resposta.putObject("resultado").put("nomeArquivo", nome + ".zip")
                .put("arquivo", Base64.getEncoder().encodeToString(zip.toByteArray()));
        sendJson(exchange, 200, resposta);
    }

    /** The request named by the query, of the client it names; else refused here (null). */
    private Map<String, Object> solicitacao(HttpExchange exchange, Map<String, String> query) throws IOException {
        String codigo = query.getOrDefault("codigoSolicitacao", "");
        Map<String, Object> solicitacao = codigo.matches("\\d{1,18}") ? solicitacoes.get(Long.parseLong(codigo)) : null;
        String cliente = query.getOrDefault("numeroCliente", query.getOrDefault("numeroContrato", ""));
        if (solicitacao == null || !String.valueOf(solicitacao.get("cliente")).equals(cliente)) {
            mensagem(exchange, 404, "Solicitação " + codigo + " não encontrada para o cliente " + cliente);
            return null;
        }
        return solicitacao;
    }

    private static void mensagem(HttpExchange exchange, int status, String mensagem) throws IOException {
        sendJson(exchange, status, Map.of("mensagens", List.of(Map.of("mensagem", mensagem, "codigo", String.valueOf(status)))));
    }
}
