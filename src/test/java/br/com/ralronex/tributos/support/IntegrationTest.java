package br.com.ralronex.tributos.support;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.stubs.Stubs;
import br.com.ralronex.tributos.TributosApplication;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.explore.JobExplorer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Base of the tests that call the running application over HTTP: one application context for all of them
 * (same configuration everywhere, so Spring's context cache starts it once), started as ./start starts it (the
 * settings of application.yml, no profile) but for the tests' own database, emptied before the start
 * (SPRING_DATASOURCE_URL, default the database test), ports and stand-in addresses, signed in through one Keycloak
 * stand-in started before the context. Batch jobs run on the program's own asynchronous launcher: a test waits for
 * a job's end in the task list (GET /api/batch/tarefas), as the user's screen does.
 */
@SpringBootTest(classes = TributosApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.datasource.url=" + IntegrationTest.DATABASE, "management.server.port=0"})
public abstract class IntegrationTest {

    /** The tests' database: SPRING_DATASOURCE_URL, default the database test of this machine's PostgreSQL. */
    public static final String DATABASE = "${SPRING_DATASOURCE_URL:jdbc:postgresql://localhost:5432/test}";

    static {
        emptied(System.getenv().getOrDefault("SPRING_DATASOURCE_URL", "jdbc:postgresql://localhost:5432/test"));
    }

    public static final String CLIENT_SECRET = "test-secret";

    protected static final String ENTIDADE_NOME = "Município de Teste";
    protected static final String ENTIDADE_CNPJ = "76208867000107";

    protected static final KeycloakStandIn KEYCLOAK = startKeycloak();

    /** The program's settings that point at the stand-ins of the outside servers (stubs/), started on free ports. */
    protected static final Map<String, String> STUBS = Stubs.startAll();

    /** The S3 server of the file storage (ralronex.arquivos.*), fetched by the build: S3Mock on a free port. */
    protected static final S3Server S3 = S3Server.start();

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private Environment environment;

    @Autowired
    private ResourceLoader resourceLoader;

    @Autowired
    protected JobExplorer jobExplorer;

    /** Calls as a signed-in user of the application's realm. */
    protected Api api;

    @BeforeEach
    void signIn() throws IOException {
        // the AISE stand-in reads the program's database, as the legacy server does
        System.setProperty("aise.db.url", environment.getRequiredProperty("spring.datasource.url"));
        api = new Api(rest, KEYCLOAK.token(realm()).username("teste").sign());
    }

    /** Calls as another signed-in user, whose token carries the AISE user name (claim usuario_aise). */
    protected Api apiAs(String usuarioAise) throws IOException {
        return new Api(rest, KEYCLOAK.token(realm()).username(usuarioAise.toLowerCase())
                .claim("usuario_aise", usuarioAise).sign());
    }

    /** Calls with a token of the application's realm that carries these claims too (partner integration tokens). */
    protected Api apiWithClaims(Map<String, ?> claims) throws IOException {
        KeycloakStandIn.TokenBuilder token = KEYCLOAK.token(realm()).username("integracao");
        claims.forEach(token::claim);
        return new Api(rest, token.sign());
    }

    /**
     * Id of the main entity (ENTIDADE.ENTIDADEPRINCIPAL = 'S') that many jobs work for; the first call makes it
     * through POST /api/entidades.
     */
    protected long entidadePrincipal() {
        Api.Response principal = api.get("/api/entidades/principal/entidade");
        if (principal.status() == HttpStatus.OK) {
            return principal.json().path("id").asLong();
        }
        return api.post("/api/entidades", Map.of("nome", ENTIDADE_NOME, "principal", true,
                "cnpj", ENTIDADE_CNPJ, "unidadeFederacao", "PR")).ok().path("id").asLong();
    }

    /**
     * Id of a new avulso register (a taxpayer's register without property or business) of a new person with this
     * CPF, owned through the principal vínculo (code 1, made when missing).
     */
    protected long cadastroAvulso(String nome, String cpf) {
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        api.post("/api/pessoa", Map.of("nome", nome, "cnpjCpf", cpf)).ok();
        return api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/" + cpf, null).ok().path("id").asLong();
    }

    /** The text of one field of each element of a JSON array (of each element itself when field is null). */
    protected static List<String> values(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        array.forEach(element -> values.add(field == null ? element.asText() : element.path(field).asText()));
        return values;
    }

    /** A valid CNPJ of a new head office (random root), which no other run or test uses. */
    protected static String cnpj() {
        StringBuilder cnpj = new StringBuilder(String.format("%08d0001",
                ThreadLocalRandom.current().nextInt(100_000_000)));
        for (int digito = 0; digito < 2; digito++) {
            int soma = 0;
            for (int i = cnpj.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
                soma += (cnpj.charAt(i) - '0') * peso;
            }
            cnpj.append(soma % 11 < 2 ? 0 : 11 - soma % 11);
        }
        return cnpj.toString();
    }

    /** The realm of keycloak.json, as the application resolves its placeholders. */
    private String realm() throws IOException {
        Resource file = resourceLoader.getResource(environment.getRequiredProperty("keycloak.configurationFile"));
        String configuration = new String(file.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new ObjectMapper().readTree(environment.resolveRequiredPlaceholders(configuration)).get("realm").asText();
    }

    /**
     * Waits until the newest execution of the job has ended, as the task list (GET /api/batch/tarefas) shows it, and
     * returns that execution.
     */
    protected JobExecution ended(JobType job) {
        String path = "/api/batch/tarefas?search=nomeJob==" + job.getTipo() + "&sort=executionId,desc&size=1";
        for (long limite = System.currentTimeMillis() + 300_000; ; ) {
            JsonNode tarefa = api.get(path).ok().path("content").path(0);
            assertThat(tarefa.isMissingNode()).as("executions of " + job.getTipo()).isFalse();
            if (!List.of("STARTING", "STARTED", "STOPPING").contains(tarefa.path("status").asText())) {
                return jobExplorer.getJobExecution(tarefa.path("executionId").asLong());
            }
            assertThat(System.currentTimeMillis()).as(job.getTipo() + " still running").isLessThan(limite);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the end of the newest execution of the job, which must have ended COMPLETED (else the failures are shown). */
    protected JobExecution completed(JobType job) {
        JobExecution execution = ended(job);
        String failures = execution.getAllFailureExceptions().stream().map(Throwable::toString)
                .collect(Collectors.joining("\n"))
                + execution.getStepExecutions().stream().map(s -> s.getStepName() + ": " + s.getExitStatus())
                        .collect(Collectors.joining("\n"));
        assertThat(execution.getStatus()).as(job.getTipo() + " " + failures).isEqualTo(BatchStatus.COMPLETED);
        return execution;
    }

    /** The folders of this prefix in the temporary folder of the program (run in this JVM). */
    protected static List<Path> temporaryFolders(String prefix) {
        try (var folders = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
            return folders.filter(folder -> folder.getFileName().toString().startsWith(prefix)).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes a database of this machine's PostgreSQL anew, empty (dropped first when it exists). */
    protected static String emptied(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        try (Connection postgres = DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1) + "postgres",
                "postgres", "")) {
            postgres.createStatement().execute("drop database if exists \"" + name + "\" with (force)");
            postgres.createStatement().execute("create database \"" + name + "\"");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }

    @DynamicPropertySource
    static void keycloakProperties(DynamicPropertyRegistry registry) throws IOException {
        // the search indexes of this run (./start: TRIBUTOS_INDEX_DIR), beside a database that starts empty
        Path indexes = Files.createTempDirectory("tributos-indexes");
        registry.add("spring.jpa.properties.hibernate.search.default.indexBase", indexes::toString);
        registry.add("keycloak.auth-server-url", KEYCLOAK::getUrl);
        registry.add("keycloak.credentials.secret", () -> CLIENT_SECRET);
        STUBS.forEach((key, value) -> registry.add(key, () -> value));
        registry.add("ralronex.arquivos.port", S3::awaitPort);
    }

    private static KeycloakStandIn startKeycloak() {
        try {
            KeycloakStandIn keycloak = KeycloakStandIn.start().client("tributos-api", CLIENT_SECRET);
            Runtime.getRuntime().addShutdownHook(new Thread(keycloak::stop));
            // the console stand-in stands in the identity server's place and forwards to it
            System.setProperty("console.identity-url", keycloak.getUrl());
            return keycloak;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
