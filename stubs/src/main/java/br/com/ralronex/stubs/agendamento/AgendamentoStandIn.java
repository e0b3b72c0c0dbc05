package br.com.ralronex.stubs.agendamento;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.support.CronExpression;

/**
 * Stand-in of the scheduler service, agendamento-api (AgendamentoFeignClient, behind the API gateway): POST
 * /agendamento-api/api/agendamentos keeps a tenant's job {id, tenant, cron, url, httpMethod} (a cron it cannot read:
 * 400), DELETE /agendamento-api/api/agendamentos/{tenant}/{id} removes it; GET /agendamento-api/api/agendamentos lists
 * the jobs with their calls. Every second it calls back each job whose cron has come due, with the method it was given,
 * signed in with a client_credentials token of the identity server. The job's url names the program at its cloud
 * address ({tenant}.{ambiente}.cloud.example); the stand-in, in the place of that address, sends the call to the
 * program at this machine (same path) with the original host in X-Forwarded-Host, which names the tenant.
 * Settings of the stand-in (system property, else environment, else default): agendamento.program-url
 * (AGENDAMENTO_PROGRAM_URL, http://localhost:8080), agendamento.identity-url (AGENDAMENTO_IDENTITY_URL,
 * http://localhost:8180), agendamento.realm (OxyRalronex), agendamento.client-id (tributos-api),
 * agendamento.client-secret (AGENDAMENTO_CLIENT_SECRET, local-keycloak-secret).
 */
public class AgendamentoStandIn extends StandIn {

    private static final String BASE = "/agendamento-api/api/agendamentos";

    private final HttpClient client = HttpClient.newHttpClient();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private ScheduledExecutorService timer;

    /** A kept job, its next due time and the statuses of its calls. */
    private static final class Job {
        final JsonNode dto;
        final CronExpression cron;
        LocalDateTime proxima;
        final List<Integer> chamadas = new CopyOnWriteArrayList<>();

        Job(JsonNode dto, CronExpression cron) {
            this.dto = dto;
            this.cron = cron;
            this.proxima = cron.next(LocalDateTime.now());
        }
    }

    @Override
    public String name() {
        return "agendamento";
    }

    @Override
    public int defaultPort() {
        return 8221;
    }

    @Override
    public String gatewayPath() {
        return "/agendamento-api";
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of();
    }

    @Override
    public String start(int port) throws IOException {
        String url = super.start(port);
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "agendamento-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(this::chamarVencidos, 1, 1, TimeUnit.SECONDS);
        return url;
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        super.stop();
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(BASE, this::agendamentos);
    }

    private void agendamentos(HttpExchange exchange) throws IOException {
        String[] partes = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
        switch (exchange.getRequestMethod()) {
            case "POST" -> {
                JsonNode dto = readJson(exchange);
                CronExpression cron;
                try {
                    cron = CronExpression.parse(dto.path("cron").asText(""));
                } catch (IllegalArgumentException e) {
                    sendJson(exchange, 400, Map.of("message", "Cron inválido: " + e.getMessage()));
                    return;
                }
                if (dto.path("id").asText("").isBlank() || dto.path("url").asText("").isBlank()) {
                    sendJson(exchange, 400, Map.of("message", "id e url são obrigatórios"));
                    return;
                }
                jobs.put(dto.path("tenant").asText("") + "/" + dto.path("id").asText(), new Job(dto, cron));
                sendJson(exchange, 201, dto);
            }
            case "DELETE" -> {
                // /{tenant}/{id}; the tenant may be empty (single-tenant program)
                if (partes.length == 3) {
                    jobs.remove(partes[1] + "/" + partes[2]);
                }
                sendJson(exchange, 204, null);
            }
            case "GET" -> {
                List<Map<String, Object>> lista = new ArrayList<>();
                jobs.values().forEach(job -> lista.add(Map.of("agendamento", job.dto, "chamadas",
                        List.copyOf(job.chamadas))));
                sendJson(exchange, 200, lista);
            }
            default -> sendJson(exchange, 405, null);
        }
    }

    private void chamarVencidos() {
        LocalDateTime agora = LocalDateTime.now();
        jobs.values().forEach(job -> {
            if (job.proxima != null && !job.proxima.isAfter(agora)) {
                job.proxima = job.cron.next(agora);
                job.chamadas.add(chamar(job.dto));
            }
        });
    }

    /** Calls the job's url back at the program; answers the status (0 when the program could not be reached). */
    private int chamar(JsonNode dto) {
        try {
            URI original = URI.create(dto.path("url").asText());
            URI destino = URI.create(setting("agendamento.program-url", "AGENDAMENTO_PROGRAM_URL",
                    "http://localhost:8080") + original.getRawPath());
            HttpRequest.Builder request = HttpRequest.newBuilder(destino)
                    .header("Authorization", "Bearer " + token())
                    .method(dto.path("httpMethod").asText("GET"), HttpRequest.BodyPublishers.noBody());
            if (!dto.path("tenant").asText("").isEmpty()) {
                request.header("X-Forwarded-Host", original.getHost());
            }
            return client.send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
        } catch (IOException | RuntimeException e) {
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    private String token() throws IOException, InterruptedException {
        String form = "grant_type=client_credentials&client_id="
                + URLEncoder.encode(setting("agendamento.client-id", "AGENDAMENTO_CLIENT_ID", "tributos-api"),
                        StandardCharsets.UTF_8)
                + "&client_secret=" + URLEncoder.encode(setting("agendamento.client-secret", "AGENDAMENTO_CLIENT_SECRET",
                        "local-keycloak-secret"), StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(setting("agendamento.identity-url",
                        "AGENDAMENTO_IDENTITY_URL", "http://localhost:8180") + "/realms/"
                        + setting("agendamento.realm", "AGENDAMENTO_REALM", "OxyRalronex")
                        + "/protocol/openid-connect/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
        return JSON.readTree(response.body()).path("access_token").asText();
    }

    private static String setting(String property, String environment, String fallback) {
        String value = System.getProperty(property, System.getenv(environment));
        return value == null || value.isBlank() ? fallback : value;
    }
}
