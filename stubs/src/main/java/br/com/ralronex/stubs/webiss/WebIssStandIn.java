package br.com.ralronex.stubs.webiss;

import br.com.ralronex.stubs.StandIn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in of the WebISS API (the municipal ISS system) from which {@code DownloadArquivoWebIssService} downloads the
 * financial files: GET /arquivo/{registro}?inicio=&fim= (ISO dates) with the token in the "autenticacao" header.
 * The ISS data it answers from is a folder (setting webiss.stand-in.dir, default java.io.tmpdir/webiss-stand-in)
 * holding the records of each kind in {registro}/*.txt, pipe-separated as WebISS writes them; it answers the records
 * of 338 (payments) whose credit date (field 14, yyyyMMdd) falls in the period, and those of 312 (blocked debts)
 * of the file named after the day (312/yyyy-MM-dd.txt), numbered from 1 after a header line (registro 000) that
 * names the period and the count. A call without the token it was given (webiss.stand-in.token) is refused.
 */
public class WebIssStandIn extends StandIn {

    static final String TOKEN = "webiss-stand-in-token";
    private static final DateTimeFormatter AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final Path pasta = Path.of(System.getProperty("webiss.stand-in.dir",
            Path.of(System.getProperty("java.io.tmpdir"), "webiss-stand-in").toString()));
    private final String token = System.getProperty("webiss.stand-in.token", TOKEN);

    @Override
    public String name() {
        return "webiss";
    }

    @Override
    public int defaultPort() {
        return 8201;
    }

    @Override
    public Map<String, String> settings(String url) {
        // the address and token are the WebISS parameter's urlAcesso and token (table TRIBWEBISSPARAMETRO)
        return Map.of("tributos.webiss.caminho.arquivo-financeiro", "/arquivo/{registro}?inicio={dataInicial}&fim={dataFinal}",
                "webiss.stand-in.url", url, "webiss.stand-in.token", token, "webiss.stand-in.dir", pasta.toString());
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/arquivo/", this::arquivo);
    }

    private void arquivo(HttpExchange exchange) throws IOException {
        if (!token.equals(exchange.getRequestHeaders().getFirst("autenticacao"))) {
            sendJson(exchange, 401, Map.of("mensagem", "Token de autenticação inválido"));
            return;
        }
        String registro = exchange.getRequestURI().getPath().substring("/arquivo/".length());
        Map<String, String> parametros = parametros(exchange.getRequestURI().getRawQuery());
        LocalDate inicio;
        LocalDate fim;
        try {
            inicio = LocalDate.parse(parametros.get("inicio"));
            fim = LocalDate.parse(parametros.getOrDefault("fim", parametros.get("inicio")));
        } catch (RuntimeException e) {
            sendJson(exchange, 400, Map.of("mensagem", "Período inválido: informe inicio e fim (aaaa-mm-dd)"));
            return;
        }
        List<String> registros = switch (registro) {
            case "338" -> linhas(pasta.resolve("338")).stream().filter(linha -> creditadoEntre(linha, inicio, fim)).toList();
            case "312" -> linhas(pasta.resolve("312").resolve(inicio + ".txt"));
            default -> null;
        };
        if (registros == null) {
            sendJson(exchange, 404, Map.of("mensagem", "Registro " + registro + " não disponível"));
            return;
        }
        StringBuilder arquivo = new StringBuilder("0|000|" + inicio.format(AAAAMMDD) + "|" + fim.format(AAAAMMDD) + "|"
                + registros.size() + "\r\n");
        int numero = 0;
        for (String linha : registros) {
            arquivo.append(++numero).append(linha.substring(linha.indexOf('|'))).append("\r\n");
        }
        send(exchange, 200, "text/plain; charset=utf-8", arquivo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean creditadoEntre(String linha, LocalDate inicio, LocalDate fim) {
        String[] campos = linha.split("\\|", -1);
        if (campos.length <= 14 || campos[14].isBlank()) {
            return false;
        }
        LocalDate credito = LocalDate.parse(campos[14], AAAAMMDD);
        return !credito.isBefore(inicio) && !credito.isAfter(fim);
    }

    /** The records (not the headers) of the file, or of every .txt file of the folder. */
    private static List<String> linhas(Path origem) {
        List<String> linhas = new ArrayList<>();
        if (Files.isDirectory(origem)) {
            try (Stream<Path> arquivos = Files.list(origem)) {
                arquivos.filter(p -> p.toString().endsWith(".txt")).sorted().forEach(p -> linhas.addAll(linhas(p)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (Files.isRegularFile(origem)) {
            try {
                Files.readAllLines(origem, StandardCharsets.UTF_8).stream()
                        .filter(linha -> linha.contains("|") && !"000".equals(linha.split("\\|", -1)[1]))
                        .forEach(linhas::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return linhas;
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                String[] chaveValor = par.split("=", 2);
                parametros.put(URLDecoder.decode(chaveValor[0], StandardCharsets.UTF_8),
                        chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parametros;
    }
}
