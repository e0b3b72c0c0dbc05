package br.com.ralronex.stubs.laudomaringa;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of Maringá's laudo service (the municipality's system of licensing protocols) that
 * {@code LaudoMaringaService} reads a company's data and partners from: {@code POST /auth/login} with the user and
 * password it was given (laudo-maringa.stand-in.username / .password) answers a token, which
 * {@code GET /contribuintes/protocolos?id=number/year} (the protocol's company) and
 * {@code GET /socios/protocolos?id=number/year} (its partners) require. The protocols it answers from are a folder
 * (setting laudo-maringa.stand-in.dir, default java.io.tmpdir/laudo-maringa-stand-in): one JSON file per protocol,
 * {number}-{year}.json, holding the company's fields as the service names them (cnpj_empresa, nome, endereco, ...)
 * and its partners under "socios"; an unknown protocol is answered 404.
 */
public class LaudoMaringaStandIn extends StandIn {

    private static final Pattern PROTOCOLO = Pattern.compile("(\\d+)/(\\d+)");

    private final Path pasta = Path.of(System.getProperty("laudo-maringa.stand-in.dir",
            Path.of(System.getProperty("java.io.tmpdir"), "laudo-maringa-stand-in").toString()));
    private final String usuario = System.getProperty("laudo-maringa.stand-in.username", "tributos");
    private final String senha = System.getProperty("laudo-maringa.stand-in.password", "laudo-stand-in");

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    @Override
    public String name() {
        return "laudo-maringa";
    }

    @Override
    public int defaultPort() {
        return 8230;
    }

    @Override
    public Map<String, String> settings(String url) {
        // the address, user and password are general parameters of the tax module (SERVICO_LAUDO_MARINGA_*)
        return Map.of("laudo-maringa.stand-in.url", url, "laudo-maringa.stand-in.username", usuario,
                "laudo-maringa.stand-in.password", senha, "laudo-maringa.stand-in.dir", pasta.toString());
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/auth/login", this::login);
        server.createContext("/contribuintes/protocolos", exchange -> protocolo(exchange, false));
        server.createContext("/socios/protocolos", exchange -> protocolo(exchange, true));
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonNode login = readJson(exchange);
        if (!usuario.equals(login.path("username").asText()) || !senha.equals(login.path("password").asText())) {
            sendJson(exchange, 401, Map.of("success", false, "message", "Usuário ou senha inválidos"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        sendJson(exchange, 200, Map.of("success", true, "token", Map.of("token", token)));
    }

    private void protocolo(HttpExchange exchange, boolean socios) throws IOException {
        String autorizacao = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!tokens.contains(autorizacao.replaceFirst("^Bearer ", ""))) {
            sendJson(exchange, 401, Map.of("success", false, "message", "Token inválido"));
            return;
        }
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        Matcher id = PROTOCOLO.matcher(URLDecoder.decode(query.replaceFirst("^.*id=", "").replaceFirst("&.*$", ""),
                StandardCharsets.UTF_8));
        Path arquivo = id.matches() ? pasta.resolve(id.group(1) + "-" + id.group(2) + ".json") : null;
        if (arquivo == null || !Files.isRegularFile(arquivo)) {
            sendJson(exchange, 404, Map.of("success", false, "message", "Protocolo não encontrado"));
            return;
        }
        ObjectNode contribuinte = (ObjectNode) JSON.readTree(arquivo.toFile());
        JsonNode listaSocios = contribuinte.remove("socios");
        if (socios) {
            sendJson(exchange, 200, Map.of("success", true, "items", listaSocios == null
                    ? JSON.createArrayNode() : listaSocios));
        } else {
            contribuinte.put("id_protocolo", id.group());
            sendJson(exchange, 200, Map.of("success", true, "item", contribuinte));
        }
    }
}
