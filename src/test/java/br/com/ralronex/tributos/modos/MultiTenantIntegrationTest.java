package br.com.ralronex.tributos.modos;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

/**
 * Base of the tests of the multi-tenant mode (profile multitenant, as a user starts it: not the test profile, whose
 * batch repository needs a database at start), one application context for all of them: the
 * console stand-in answers from a tenants file of its own, two active tenants on two databases of this PostgreSQL
 * (the test database's name + _a / _b, made anew), an inactive one, each with its AISE server (the stand-in), tenant A
 * with the Branef payment notification on, and the outbox producer, timer and
 * consumers as application-multitenant.yml switches them on (queues of their own).
 */
@ActiveProfiles(value = "multitenant", inheritProfiles = false)
@TestPropertySource(properties = {
        "management.server.port=0",
        "spring.jpa.properties.hibernate.search.default.directory_provider=local-heap",
        "multitenant.default-tenant=" + MultiTenantIntegrationTest.TENANT_A,
        "spring.jpa.hibernate.ddl-auto=update",
        // the outbox switches, the timer and the exchanges are application-multitenant.yml's; the queues are this run's
        // own (RabbitMQ is shared): the Contabilidade ones on exchanges of their own, Branef's an anonymous queue of
        // this run on the exchange the program's producer sends to
        "ralronex.outbox-data-integration.consumer.integracaoFinanceiraQueue=T5.CTB.FINANCEIRA",
        "ralronex.outbox-data-integration.consumer.integracaoFinanceiraExchange=T5.CTB.FINANCEIRA",
        "ralronex.outbox-data-integration.consumer.integracaoFinanceiraErrorQueue=T5.CTB.FINANCEIRA.ERRO",
        "ralronex.outbox-data-integration.consumer.integracaoFinanceiraErrorExchange=T5.CTB.FINANCEIRA.ERRO",
        "ralronex.outbox-data-integration.consumer.integracaoPatrimonialQueue=T5.CTB.PATRIMONIAL",
        "ralronex.outbox-data-integration.consumer.integracaoPatrimonialExchange=T5.CTB.PATRIMONIAL",
        "ralronex.outbox-data-integration.consumer.integracaoPatrimonialErrorQueue=T5.CTB.PATRIMONIAL.ERRO",
        "ralronex.outbox-data-integration.consumer.integracaoPatrimonialErrorExchange=T5.CTB.PATRIMONIAL.ERRO",
        "ralronex.outbox-data-integration.consumer.integracaoRestituicaoSituacaoQueue=T5.CTB.RESTITUICAO",
        "ralronex.outbox-data-integration.consumer.integracaoRestituicaoSituacaoExchange=T5.CTB.RESTITUICAO",
        "ralronex.outbox-data-integration.consumer.integracaoRestituicaoErrorQueue=T5.CTB.RESTITUICAO.ERRO",
        "ralronex.outbox-data-integration.consumer.integracaoRestituicaoErrorExchange=T5.CTB.RESTITUICAO.ERRO",
        "ralronex.outbox-data-integration.consumer.branefPagamentoConfirmadoQueue="})
public abstract class MultiTenantIntegrationTest extends IntegrationTest {

    protected static final String TENANT_A = "tenanta";
    protected static final String TENANT_B = "tenantb";
    protected static final String TENANT_INATIVO = "tenantinativo";
    /**
     * A tenant on A's database whose console switches on the program's own report and return-file paths and the guia
     * amarela.
     */
    protected static final String TENANT_OXY = "tenantoxy";

    /** The one user whom the console lets use the module in tenant B. */
    protected static final UUID USUARIO_B = UUID.fromString("6d1c6a8e-1b61-4f0e-9b5e-3a0c0f2b7b11");

    protected static final String DATABASE_A = emptied(Databases.beside("_a"));
    protected static final String DATABASE_B = emptied(Databases.beside("_b"));

    /** The tenants' AISE server (TenantUtils' attributes aise.*): the AISE stand-in. */
    private static final Map<String, String> AISE = Map.of("aise.baseurl", STUBS.get("tributos.aise.base-url"),
            "aise.externalurl", STUBS.get("tributos.aise.external-url"), "aise.username",
            STUBS.get("tributos.aise.username"), "aise.password", STUBS.get("tributos.aise.password"));

    static {
        try {
            Path tenants = Files.createTempFile("console-tenants", ".json");
            tenants.toFile().deleteOnExit();
            Files.writeString(tenants, new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(List.of(
                    tenant(TENANT_A, DATABASE_A, true, "*", "BRANEF_WEBHOOK_NOTIFICACAO"),
                    tenant(TENANT_B, DATABASE_B, true, USUARIO_B.toString()),
                    tenant(TENANT_INATIVO, DATABASE_A, false, "*"),
                    tenant(TENANT_OXY, DATABASE_A, true, "*", "USE_REPORT_SERVER", "IMPORTA_ARQUIVO_RETORNO_OXY",
                            "GUIA_AMARELA"))));
            System.setProperty("console.tenants", tenants.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The painel stand-in (stubs/painel, node; its packages installed by npm ci --prefix stubs/painel). */
    protected static final String PAINEL = startPainel();

    @Autowired
    private TestRestTemplate rest;

    @DynamicPropertySource
    static void painelProperties(DynamicPropertyRegistry registry) {
        registry.add("websocket.endpoint", () -> PAINEL);
    }

    /** The calls of {@code api} (a user whom every tenant but B allows) in this tenant (X-Forwarded-Host). */
    protected Api in(String tenant) {
        return api.withHeader("X-Forwarded-Host", tenant + ".tributos.example");
    }

    /** Calls in tenant B as the user whom its console entry allows. */
    protected Api asUsuarioB() {
        return new Api(rest, KEYCLOAK.token("OxyRalronex").subject(USUARIO_B).username("usuariob").sign())
                .withHeader("X-Forwarded-Host", TENANT_B + ".tributos.example");
    }

    /** SQL straight on a tenant's database. */
    protected static JdbcTemplate jdbc(String url) {
        return new JdbcTemplate(new SingleConnectionDataSource(url, "postgres", "", true));
    }

    private static Map<String, Object> tenant(String id, String url, boolean ativo, String usuario, String... features) {
        return Map.of("id", id, "nome", "Município " + id, "ativo", ativo, "jdbcUrl", url, "username", "postgres",
                "password", "", "attributes", AISE, "modulos", Map.of("52", List.of(usuario)), "features",
                List.of(features));
    }

    private static String startPainel() {
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process painel = new ProcessBuilder("node", "stubs/painel/server.js", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(painel::destroy));
            String url = "http://localhost:" + port;
            for (int i = 0; i < 100 && painel.isAlive(); i++) {
                try {
                    new URL(url + "/notificacoes").openStream().close();
                    return url;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("The painel stand-in did not start: npm ci --prefix stubs/painel");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
