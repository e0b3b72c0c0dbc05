/*
 * Checks two kinds of outgoing notification. The first starts a batch boleto cancellation in
 * tenant A and polls its progress endpoint until the status reads SUCCESS. It then polls the
 * painel's list of received notifications for a topic built from the tenant, the cancellation id
 * and the execution id. The second sends a notification through NotificacaoClient with tenant A
 * set in TenantContextHolder, and finds it in the gateway's received list by its random user id.
 */
package br.com.ralronex.tributos.outbox;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.modos.MultiTenantIntegrationTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * Progress of a batch job kept in Redis and read back, its notifications reaching the painel (socket.io stand-in),
 * and the gateway's user notifications (gateway stand-in).
 */
class NotificacoesTest extends MultiTenantIntegrationTest {

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private NotificacaoClient notificacaoClient;

    @Autowired
    private TenantClient tenantClient;

    @Test
    void batchCancellationProgressIsKeptInRedisAndReachesThePainel() throws Exception {
        // boletos that do not exist: the run has nothing to cancel and ends at once
        JsonNode started = in(TENANT_A).post("/api/cancelamento-boleto", List.of(990301L, 990302L)).expect(HttpStatus.ACCEPTED);
        long execucao = started.path("executionId").asLong();
        // For a cancellation 7 in execution 12 the topic is TENANT_A's value followed by
        // _CANCELAMENTO_BOLETO_EM_LOTE_7_12.
        String topic = TENANT_A + "_CANCELAMENTO_BOLETO_EM_LOTE_" + started.path("idCancelamento").asLong() + "_" + execucao;

        JsonNode progresso = null;
        // Up to 100 reads 200 ms apart, about 20 s. Any status other than OK sets progresso back
        // to null, so the loop keeps waiting until progress exists and reads SUCCESS.
        for (int i = 0; i < 100 && (progresso == null || !"SUCCESS".equals(progresso.path("status").asText())); i++) {
            Thread.sleep(200);
            Api.Response response = in(TENANT_A).get("/api/cancelamento-boleto/progresso/" + execucao);
            progresso = response.status() == HttpStatus.OK ? response.json() : null;
        }
        assertThat(progresso).as("progress read back from Redis").isNotNull();
        assertThat(progresso.path("executionId").asLong()).isEqualTo(execucao);
        assertThat(progresso.path("idCancelamento").asLong()).isEqualTo(started.path("idCancelamento").asLong());
        assertThat(progresso.path("status").asText()).isEqualTo("SUCCESS");

        JsonNode recebidas = null;
        // Up to 50 reads 200 ms apart, about 10 s, stopping as soon as the painel's received list
        // holds the topic.
        for (int i = 0; i < 50 && (recebidas == null || !values(recebidas, "topic").contains(topic)); i++) {
            Thread.sleep(200);
            recebidas = objectMapper.readTree(new URL(PAINEL + "/notificacoes"));
        }
        assertThat(values(recebidas, "topic")).contains(topic);
    }

    @Test
    void gatewayNotificationReachesTheGateway() throws Exception {
        // Both ids are random, so the received notification can be told apart from those of
        // earlier runs.
        UUID usuario = UUID.randomUUID();
        UUID cidade = UUID.randomUUID();
        Notificacao notificacao = new Notificacao();
        notificacao.setTenantId(cidade);
        notificacao.setTitulo("Cancelamento concluído");
        notificacao.setMensagem("Os boletos foram cancelados");
        // The tenant is set only around the send, and the finally block resets it even if send
        // throws, so the context does not carry over to later code on this thread.
        TenantContextHolder.setTenant(tenantClient.getTenant(TENANT_A).orElseThrow());
        try {
            notificacaoClient.send(notificacao, usuario);
        } finally {
            TenantContextHolder.resetTenant();
        }

        JsonNode recebidas = objectMapper.readTree(new URL(STUBS.get("ralronex.gateway.url") + "/notificacoes"));
        JsonNode recebida = null;
        // Only this run's random user id can match; should several entries match, the last one is
        // kept.
        for (JsonNode candidata : recebidas) {
            if (candidata.path("usuario").asText().equals(usuario.toString())) {
                recebida = candidata;
            }
        }
        assertThat(recebida).isNotNull();
        assertThat(recebida.path("cidade").asText()).isEqualTo(cidade.toString());
        assertThat(recebida.path("notificacao").path("titulo").asText()).isEqualTo("Cancelamento concluído");
    }
}
