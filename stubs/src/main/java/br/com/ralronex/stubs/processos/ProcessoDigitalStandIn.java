/*
 * Serves one GET route. On every request it rereads the *.json files from the folder, filters them
 * by the RSQL search, then sorts and pages them in memory. The parser accepts the library's
 * default operators plus =acc=. A comparison with any other operator, or on a field other than
 * number, year and numberYear, is answered 400. Only the first argument of a comparison is read.
 * Sorting compares the field as a long, so a missing or non-numeric value sorts as 0. When a query
 * parameter is repeated, only its first value is kept.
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
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;
import cz.jirutka.rsql.parser.ast.RSQLOperators;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in of the maker's processo digital module (ProcessFeign, behind the API gateway): GET
 * /processo-digital-api/api/process?search=&fields=&page=&size=&sort= answers a page of the digital processes that the
 * RSQL search selects (number, year, numberYear; == and != with * as wildcard, =acc= as == ignoring accents and case;
 * and/or), sorted by the sort (number or year; default year) and paged. The processes it answers from are a folder
 * (setting processo-digital.stand-in.dir, default java.io.tmpdir/processo-digital-stand-in) of *.json files, one
 * process each, in the module's fields: id, number, year, numberYear, processType {id, name}, subject {name}. A search
 * it cannot read is answered 400.
 */
public class ProcessoDigitalStandIn extends StandIn {

    private static final ComparisonOperator ACC = new ComparisonOperator("=acc=");
    private static final Set<String> CAMPOS = Set.of("number", "year", "numberYear");

    private final Path pasta = Path.of(System.getProperty("processo-digital.stand-in.dir",
            Path.of(System.getProperty("java.io.tmpdir"), "processo-digital-stand-in").toString()));

    @Override
    public String name() {
        return "processo-digital";
    }

    @Override
    public int defaultPort() {
        return 8224;
    }

    @Override
    public String gatewayPath() {
        return "/processo-digital-api";
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("processo-digital.stand-in.dir", pasta.toString());
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/processo-digital-api/api/process", this::processos);
    }

    private void processos(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        List<JsonNode> processos = new ArrayList<>();
        try {
            Set<ComparisonOperator> operadores = RSQLOperators.defaultOperators();
            operadores.add(ACC);
            Node filtro = query.containsKey("search") ? new RSQLParser(operadores).parse(query.get("search")) : null;
            for (JsonNode processo : todos()) {
                if (filtro == null || atende(filtro, processo)) {
                    processos.add(processo);
                }
            }
            String[] ordem = query.getOrDefault("sort", "year,desc").split(",");
            if (!CAMPOS.contains(ordem[0])) {
                throw new IllegalArgumentException("Campo não suportado: " + ordem[0]);
            }
            Comparator<JsonNode> comparador = Comparator.comparingLong(p -> p.path(ordem[0]).asLong());
            processos.sort(ordem.length > 1 && "desc".equalsIgnoreCase(ordem[1]) ? comparador.reversed() : comparador);
        } catch (RSQLParserException | IllegalArgumentException e) {
            sendJson(exchange, 400, Map.of("message", "Filtro inválido: " + e.getMessage()));
            return;
        }
        int pagina = Integer.parseInt(query.getOrDefault("page", "0"));
        int tamanho = Integer.parseInt(query.getOrDefault("size", "20"));
        List<JsonNode> conteudo = processos.stream().skip((long) pagina * tamanho).limit(tamanho).toList();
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
        if (!CAMPOS.contains(comparacao.getSelector())) {
            throw new IllegalArgumentException("Campo não suportado: " + comparacao.getSelector());
        }
        String valor = processo.path(comparacao.getSelector()).asText("");
        String argumento = comparacao.getArguments().get(0);
        boolean acentos = ACC.equals(comparacao.getOperator());
        boolean igual = Pattern.compile(Pattern.quote(acentos ? semAcento(argumento) : argumento)
                .replace("*", "\\E.*\\Q"), acentos ? Pattern.CASE_INSENSITIVE : 0)
                .matcher(acentos ? semAcento(valor) : valor).matches();
        return switch (comparacao.getOperator().getSymbol()) {
            case "==", "=acc=" -> igual;
            case "!=" -> !igual;
            default -> throw new IllegalArgumentException("Operador não suportado: " + comparacao.getOperator());
        };
    }

    private static String semAcento(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String parte : raw.split("&")) {
                String[] par = parte.split("=", 2);
                query.putIfAbsent(URLDecoder.decode(par[0], StandardCharsets.UTF_8),
                        par.length < 2 ? "" : URLDecoder.decode(par[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
