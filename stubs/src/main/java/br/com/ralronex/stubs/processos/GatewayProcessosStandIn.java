package br.com.ralronex.stubs.processos;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the maker's processes gateway to the SEI (ProcessoSEIFeignClient): GET
 * /gateway-processos-api/api/processos-sei?idEntidade=&identificadorProcesso= answers the SEI process of that number
 * of the entity (its Único id). The SEI's processes it answers from are a folder (setting sei.stand-in.dir, default
 * java.io.tmpdir/sei-stand-in) holding each entity's processes as {idEntidade}/{número with / and . as _}.json, in the
 * SEI's fields (idProcesso, numeroProcesso, titulo, linkAcesso, data, tipo, assuntos, ultimoAndamento); a process
 * it does not hold, or a call without the entity or the number, is answered 400 as the gateway does.
 */
public class GatewayProcessosStandIn extends StandIn {

    private final Path pasta = Path.of(System.getProperty("sei.stand-in.dir",
            Path.of(System.getProperty("java.io.tmpdir"), "sei-stand-in").toString()));

    @Override
    public String name() {
        return "gateway-processos";
    }

    @Override
    public int defaultPort() {
        return 8222;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("ralronex.gateway-processos-api", url, "sei.stand-in.dir", pasta.toString());
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/gateway-processos-api/api/processos-sei", this::processo);
    }

    private void processo(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String parte : raw.split("&")) {
                String[] par = parte.split("=", 2);
                query.put(par[0], par.length < 2 ? "" : URLDecoder.decode(par[1], StandardCharsets.UTF_8));
            }
        }
        String entidade = query.getOrDefault("idEntidade", "");
        String numero = query.getOrDefault("identificadorProcesso", "");
        if (!entidade.matches("\\d+") || numero.isBlank()) {
            sendJson(exchange, 400, Map.of("message", "idEntidade e identificadorProcesso são obrigatórios"));
            return;
        }
        Path arquivo = pasta.resolve(entidade).resolve(numero.replaceAll("[/.]", "_") + ".json");
        if (!arquivo.normalize().startsWith(pasta) || !Files.isRegularFile(arquivo)) {
            sendJson(exchange, 400, Map.of("message", "Processo " + numero + " não encontrado no SEI"));
            return;
        }
        JsonNode processo = JSON.readTree(arquivo.toFile());
        sendJson(exchange, 200, processo);
    }
}
