package br.com.ralronex.stubs.unico;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.minio.MinioClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the Único, the maker's registry of people, cities, neighbourhoods and streets that the tax program uses
 * in unico mode (ralronex.unico.enable: true; unico Feign clients under {@code {eureka-host}/unico-api}). It signs in
 * ({@code POST /api/authenticate} gives a token that the other routes require), keeps what is posted to
 * {@code /rest/cidades}, {@code /rest/bairros}, {@code /rest/logradouros} and {@code /rest/pessoas} (each gets an id),
 * answers people by id and by the RSQL search the program sends ({@code cnpjCpf=="..." and inativo==false}),
 * activates a person as a contributor ({@code PUT /rest/pessoas/{id}/ativar-contribuinte}) and applies JSON-patch
 * replaces ({@code PATCH /rest/pessoas/{id}}). Like the Único, it puts each contributor into the tax program's own
 * table of people ({@code pessoa}, by {@code idunico}), where the program reads them back: the tax database is
 * setting unico.tributos-database-url / env UNICO_TRIBUTOS_DB_URL (default jdbc:postgresql://localhost:5432/tributos,
 * user postgres with no password, or unico.tributos-database-user/-password).
 * <p>
 * Its file storage ({@code /api/arquivos-storage}, {@code ArquivoStorageFeignClient}) keeps a file sent as multipart
 * (its metadata, the part "arquivo", and its content, the part "file") in the S3 server of the program's file storage,
 * where the program reads it back by the path it answers: bucket oxy--s3 (the single-tenant program's, tenant id
 * empty), key module/folder/uuid. The S3 server: ralronex.arquivos.host/.port/.access-key-id/.access-key-secret, or env
 * ARQUIVOS_HOST, ARQUIVOS_PORT, ARQUIVOS_ACCESS_KEY, ARQUIVOS_SECRET_KEY (default localhost:9000, as the program).
 */
public class UnicoStandIn extends StandIn {

    /** The bucket of the single-tenant program's files (ArquivoClientMinio: oxy-{tenant}-s3, tenant id empty). */
    private static final String BUCKET = "oxy--s3";

    private static final Pattern CNPJ_CPF = Pattern.compile("cnpjCpf==\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final Map<String, Map<Long, ObjectNode>> registros = new ConcurrentHashMap<>();

    private final AtomicLong ids = new AtomicLong(1000);

    private final Map<Long, ObjectNode> arquivos = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "unico";
    }

    @Override
    public int defaultPort() {
        return 8889;
    }

    @Override
    public String gatewayPath() {
        return "/unico-api";
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/unico-api/api/authenticate", this::authenticate);
        server.createContext("/unico-api/rest/", this::rest);
        server.createContext("/unico-api/api/arquivos-storage", this::arquivos);
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of();
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        JsonNode login = readJson(exchange);
        if (login.path("username").asText().isBlank()) {
            sendJson(exchange, 401, Map.of("message", "Usuário não informado"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        sendJson(exchange, 200, Map.of("id_token", token));
    }

    private void rest(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            sendJson(exchange, 401, Map.of("message", "Token inválido"));
            return;
        }
        // /unico-api/rest/{tipo}[/{id}[/ativar-contribuinte]]
        String[] path = exchange.getRequestURI().getPath().split("/");
        String tipo = path[3];
        Map<Long, ObjectNode> doTipo = registros.computeIfAbsent(tipo, key -> new ConcurrentHashMap<>());
        String method = exchange.getRequestMethod();
        try {
            if (path.length == 4 && "POST".equals(method)) {
                ObjectNode registro = (ObjectNode) readJson(exchange);
                registro.put("id", ids.incrementAndGet());
                doTipo.put(registro.get("id").asLong(), registro);
                sendJson(exchange, 200, "pessoas".equals(tipo) ? replicar(registro) : registro);
            } else if (path.length == 4 && "GET".equals(method)) {
                sendJson(exchange, 200, buscar(doTipo, exchange.getRequestURI().getRawQuery()));
            } else if (path.length >= 5 && doTipo.containsKey(Long.valueOf(path[4]))) {
                ObjectNode registro = doTipo.get(Long.valueOf(path[4]));
                if (path.length == 6 && "ativar-contribuinte".equals(path[5]) && "PUT".equals(method)) {
                    registro.put("contribuinte", true);
                    sendJson(exchange, 200, replicar(registro));
                } else if (path.length == 5 && "PATCH".equals(method)) {
                    for (JsonNode operacao : readJson(exchange)) {
                        if ("replace".equalsIgnoreCase(operacao.path("op").asText())) {
                            registro.set(operacao.path("path").asText().replaceFirst("^/", ""),
                                    JSON.readTree(operacao.path("value").asText()));
                        }
                    }
                    sendJson(exchange, 200, replicar(registro));
                } else {
                    sendJson(exchange, 200, registro);
                }
            } else {
                sendJson(exchange, 404, Map.of("message", "Registro não encontrado: " + exchange.getRequestURI()));
            }
        } catch (SQLException | RuntimeException e) {
            sendJson(exchange, 500, Map.of("message", String.valueOf(e.getMessage())));
        }
    }

    /** A page of the records that match the search's cnpjCpf (and inativo==false when it asks). */
    private static Map<String, Object> buscar(Map<Long, ObjectNode> doTipo, String query) {
        String search = query == null ? "" : URLDecoder.decode(query.replaceFirst("^.*search=", ""), StandardCharsets.UTF_8);
        Matcher cnpjCpf = CNPJ_CPF.matcher(search);
        String documento = cnpjCpf.find() ? cnpjCpf.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
        boolean somenteAtivos = search.contains("inativo==false");
        List<ObjectNode> encontrados = new ArrayList<>();
        for (ObjectNode registro : doTipo.values()) {
            if ((documento == null || documento.equals(registro.path("cnpjCpf").asText()))
                    && !(somenteAtivos && registro.path("inativo").asBoolean(false))) {
                encontrados.add(registro);
            }
        }
        return Map.of("content", encontrados, "number", 0, "size", encontrados.size(), "numberOfElements",
                encontrados.size(), "totalElements", encontrados.size(), "totalPages", 1);
    }

    /** Puts a contributor into the tax program's table of people (one row per idunico). */
    private static ObjectNode replicar(ObjectNode pessoa) throws SQLException {
        if (!pessoa.path("contribuinte").asBoolean(false)) {
            return pessoa;
        }
        try (Connection connection = DriverManager.getConnection(
                setting("unico.tributos-database-url", "UNICO_TRIBUTOS_DB_URL", "jdbc:postgresql://localhost:5432/tributos"),
                setting("unico.tributos-database-user", "UNICO_TRIBUTOS_DB_USER", "postgres"),
                setting("unico.tributos-database-password", "UNICO_TRIBUTOS_DB_PASSWORD", ""))) {
            PreparedStatement update = connection.prepareStatement("update pessoa set nome = ?, nomefantasia = ?, "
                    + "cnpj_cpf = ?, tipopessoa = ?, inativo = ?, contribuinte = 'S', dataalteracao = ? where idunico = ?");
            int linha = 0;
            update.setString(++linha, pessoa.path("nome").asText(null));
            update.setString(++linha, pessoa.path("nomeFantasia").asText(null));
            update.setString(++linha, pessoa.path("cnpjCpf").asText(null));
            update.setString(++linha, pessoa.path("tipoPessoa").asText(null));
            update.setString(++linha, pessoa.path("inativo").asBoolean(false) ? "S" : "N");
            update.setObject(++linha, LocalDate.now());
            update.setLong(++linha, pessoa.path("id").asLong());
            if (update.executeUpdate() == 0) {
                // the program's own sequence of people when it has made it, else after the highest code
                ResultSet sequencia = connection.createStatement().executeQuery("select to_regclass('s05pessoa') is not null");
                sequencia.next();
                ResultSet codigo = connection.createStatement().executeQuery(sequencia.getBoolean(1)
                        ? "select nextval('s05pessoa')" : "select coalesce(max(pessoa), 0) + 1 from pessoa");
                codigo.next();
                PreparedStatement insert = connection.prepareStatement("insert into pessoa (pessoa, nome, nomefantasia, "
                        + "cnpj_cpf, tipopessoa, inativo, contribuinte, estrangeiro, datainclusao, dataalteracao, idunico) "
                        + "values (?, ?, ?, ?, ?, ?, 'S', 'N', ?, ?, ?)");
                linha = 0;
                insert.setLong(++linha, codigo.getLong(1));
                insert.setString(++linha, pessoa.path("nome").asText(null));
                insert.setString(++linha, pessoa.path("nomeFantasia").asText(null));
                insert.setString(++linha, pessoa.path("cnpjCpf").asText(null));
                insert.setString(++linha, pessoa.path("tipoPessoa").asText(null));
                insert.setString(++linha, pessoa.path("inativo").asBoolean(false) ? "S" : "N");
                insert.setObject(++linha, LocalDate.now());
                insert.setObject(++linha, LocalDate.now());
                insert.setLong(++linha, pessoa.path("id").asLong());
                insert.executeUpdate();
            }
        }
        return pessoa;
    }

    /**
     * POST: stores the file and answers its metadata with id, path and size; GET /{id}: the metadata; GET /url-download:
     * a signed URL of the S3 server that downloads the file of the path.
     */
    private void arquivos(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.length == 4) {
                Map<String, byte[]> partes = multipart(exchange);
                if (!partes.containsKey("file")) {
                    sendJson(exchange, 400, Map.of("message", "Arquivo não informado"));
                    return;
                }
                ObjectNode arquivo = partes.containsKey("arquivo") ? (ObjectNode) JSON.readTree(partes.get("arquivo"))
                        : JSON.createObjectNode();
                // the program's form encoder sends the metadata's fields as parts of their own
                for (String campo : new String[] {"nome", "modulo", "diretorio", "mimeType"}) {
                    if (partes.containsKey(campo) && !arquivo.has(campo)) {
                        arquivo.put(campo, new String(partes.get(campo), StandardCharsets.UTF_8));
                    }
                }
                byte[] conteudo = partes.get("file");
                String fullPath = arquivo.path("modulo").asText("OXY_TRIBUTOS").toLowerCase()
                        + arquivo.path("diretorio").asText("") + "/" + UUID.randomUUID();
                MinioClient s3 = s3();
                if (!s3.bucketExists(BUCKET)) {
                    s3.makeBucket(BUCKET);
                }
                s3.putObject(BUCKET, fullPath, new ByteArrayInputStream(conteudo), (long) conteudo.length,
                        Map.of("Content-Type", arquivo.path("mimeType").asText("application/octet-stream")));
                arquivo.put("id", ids.incrementAndGet());
                arquivo.put("fullPath", fullPath);
                arquivo.put("fullPathOriginal", fullPath);
                arquivo.put("tamanho", conteudo.length);
                arquivos.put(arquivo.get("id").asLong(), arquivo);
                sendJson(exchange, 200, arquivo);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.length == 5 && "url-download".equals(path[4])) {
                String fullPath = URLDecoder.decode(exchange.getRequestURI().getRawQuery()
                        .replaceFirst("^(?:.*&)?fullPath=([^&]*).*$", "$1"), StandardCharsets.UTF_8);
                sendJson(exchange, 200, Map.of("fullPath", fullPath, "urlAssinada",
                        s3().presignedGetObject(BUCKET, fullPath)));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.length == 5
                    && arquivos.containsKey(Long.valueOf(path[4]))) {
                sendJson(exchange, 200, arquivos.get(Long.valueOf(path[4])));
            } else {
                sendJson(exchange, 404, Map.of("message", "Arquivo não encontrado: " + exchange.getRequestURI()));
            }
        } catch (Exception e) {
            sendJson(exchange, 500, Map.of("message", String.valueOf(e.getMessage())));
        }
    }

    /** The S3 server of the program's file storage. */
    private static MinioClient s3() throws Exception {
        return new MinioClient(setting("ralronex.arquivos.host", "ARQUIVOS_HOST", "localhost"),
                Integer.parseInt(setting("ralronex.arquivos.port", "ARQUIVOS_PORT", "9000")),
                setting("ralronex.arquivos.access-key-id", "ARQUIVOS_ACCESS_KEY", ""),
                setting("ralronex.arquivos.access-key-secret", "ARQUIVOS_SECRET_KEY", ""), null, false);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String tipo = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] delimitador = ("\r\n--" + tipo.replaceFirst("^.*boundary=\"?([^\";]+)\"?.*$", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] corpo = exchange.getRequestBody().readAllBytes();
        // as if the body began with a line break, so that every delimiter is preceded by one
        byte[] texto = new byte[corpo.length + 2];
        texto[0] = '\r';
        texto[1] = '\n';
        System.arraycopy(corpo, 0, texto, 2, corpo.length);
        Map<String, byte[]> partes = new ConcurrentHashMap<>();
        int inicio = indexOf(texto, delimitador, 0);
        while (inicio >= 0) {
            int cabecalho = inicio + delimitador.length + 2;
            int conteudo = indexOf(texto, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabecalho);
            int fim = indexOf(texto, delimitador, cabecalho);
            if (conteudo < 0 || fim < 0) {
                break;
            }
            Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(
                    new String(texto, cabecalho, conteudo - cabecalho, StandardCharsets.UTF_8));
            if (nome.find()) {
                partes.put(nome.group(1), Arrays.copyOfRange(texto, conteudo + 4, fim));
            }
            inicio = fim;
        }
        return partes;
    }

    private static int indexOf(byte[] texto, byte[] procurado, int de) {
        for (int i = de; i <= texto.length - procurado.length; i++) {
            int j = 0;
            while (j < procurado.length && texto[i + j] == procurado[j]) {
                j++;
            }
            if (j == procurado.length) {
                return i;
            }
        }
        return -1;
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null ? fallback : value;
    }
}
