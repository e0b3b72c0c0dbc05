/*
 * On every request it rereads the *.json files and keeps those whose entidade text equals the
 * given entidade exactly, when one is given, and that the RSQL search selects. It then sorts and
 * pages them in memory. Comparisons are case-insensitive regex matches with * read as any text,
 * and only the first argument is read. Operators other than == and !=, and selectors outside
 * id.numero, id.ano and pessoa.nome, are answered 400. Each item is rebuilt from its file: id is
 * numero/ano, and missing text fields become empty. Only the first value of a repeated query
 * parameter is used.
 */
package br.com.ralronex.stubs.processos;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.RSQLParserException;
import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in of the maker's protocolo module (ProcessoClientFeign, behind the API gateway): GET
 * /protocolo-api/api/processos?search=&entidade=&page=&size=&sort= answers a page of the protocol's processes that the
 * RSQL search selects (id.numero, id.ano and pessoa.nome, the requester; == and != with * as wildcard, and/or), of the
 * entity when one is given, sorted by the sort (id.numero, id.ano; default id.ano) and paged. The processes it answers
 * from are a folder (setting protocolo.stand-in.dir, default java.io.tmpdir/protocolo-stand-in) of *.json files, one
 * process each, in the protocol's fields: numero, ano, entidade, requerente, dataAbertura, assunto, tipo {id,
 * descricao}. A search it cannot read is answered 400.
 */
public class ProtocoloStandIn extends StandIn {

    private static final Map<String, String> CAMPOS = Map.of("id.numero", "numero", "id.ano", "ano", "pessoa.nome",
            "requerente");

    private final Path pasta = Path.of(System.getProperty("protocolo.stand-in.dir",
            Path.of(System.getProperty("java.io.tmpdir"), "protocolo-stand-in").toString()));

    @Override
    public String name() {
        return "protocolo";
    }

    @Override
    public int defaultPort() {
        return 8223;
    }

    @Override
    public String gatewayPath() {
        return "/protocolo-api";
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("protocolo.stand-in.dir", pasta.toString());
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/protocolo-api/api/processos", this::processos);
    }

    private void processos(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
        Node filtro;
        try {
            filtro = query.containsKey("search") ? new RSQLParser().parse(query.get("search").get(0)) : null;
        } catch (RSQLParserException e) {
            sendJson(exchange, 400, Map.of("message", "Filtro inválido: " + e.getMessage()));
            return;
        }
        String entidade = query.containsKey("entidade") ? query.get("entidade").get(0) : null;
        List<JsonNode> processos = new ArrayList<>();
        try {
            for (JsonNode processo : todos()) {
                if ((entidade == null || entidade.equals(processo.path("entidade").asText()))
                        && (filtro == null || atende(filtro, processo))) {
                    processos.add(processo);
                }
            }
            String[] ordem = query.getOrDefault("sort", List.of("id.ano,desc")).get(0).split(",");
            String campoOrdem = campo(ordem[0]);
            Comparator<JsonNode> comparador = Comparator.comparingLong(p -> p.path(campoOrdem).asLong());
            processos.sort(ordem.length > 1 && "desc".equalsIgnoreCase(ordem[1]) ? comparador.reversed() : comparador);
        } catch (IllegalArgumentException e) {
            sendJson(exchange, 400, Map.of("message", e.getMessage()));
            return;
        }

        int pagina = Integer.parseInt(query.getOrDefault("page", List.of("0")).get(0));
        int tamanho = Integer.parseInt(query.getOrDefault("size", List.of("20")).get(0));
        List<Map<String, Object>> conteudo = new ArrayList<>();
        processos.stream().skip((long) pagina * tamanho).limit(tamanho).forEach(p -> conteudo.add(Map.of(
                "id", p.path("numero").asText() + "/" + p.path("ano").asText(), "numero", p.path("numero").asLong(),
                "ano", p.path("ano").asLong(), "dataAbertura", p.path("dataAbertura").asText(""),
                "requerente", p.path("requerente").asText(""), "assunto", p.path("assunto").asText(""),
                "tipo", p.path("tipo"))));
        sendJson(exchange, 200, Map.of("content", conteudo, "number", pagina, "size", tamanho,
                "numberOfElements", conteudo.size(), "totalElements", processos.size(),
                "totalPages", (processos.size() + tamanho - 1) / tamanho));
    }

    private List<JsonNode> todos() {
        List<JsonNode> processos = new ArrayList<>();
        if (!Files.isDirectory(pasta)) {
            return processos;
        }
        try (Stream<Path> arquivos = Files.list(pasta)) {
            for (Path arquivo : arquivos.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                processos.add(JSON.readTree(arquivo.toFile()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return processos;
    }

    private static boolean atende(Node node, JsonNode processo) {
        if (node instanceof AndNode and) {
            return and.getChildren().stream().allMatch(filho -> atende(filho, processo));
        }
        if (node instanceof OrNode or) {
            return or.getChildren().stream().anyMatch(filho -> atende(filho, processo));
        }
        ComparisonNode comparacao = (ComparisonNode) node;
        String valor = processo.path(campo(comparacao.getSelector())).asText("");
        String argumento = comparacao.getArguments().get(0);
        boolean igual = Pattern.compile(Pattern.quote(argumento).replace("*", "\\E.*\\Q"),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(valor).matches();
        return switch (comparacao.getOperator().getSymbol()) {
            case "==" -> igual;
            case "!=" -> !igual;
            default -> throw new IllegalArgumentException("Operador não suportado: " + comparacao.getOperator());
        };
    }

    private static String campo(String seletor) {
        String campo = CAMPOS.get(seletor);
        if (campo == null) {
            throw new IllegalArgumentException("Campo não suportado: " + seletor);
        }
        return campo;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw != null) {
            for (String parte : raw.split("&")) {
                String[] par = parte.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(par[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(par.length < 2 ? "" : URLDecoder.decode(par[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
