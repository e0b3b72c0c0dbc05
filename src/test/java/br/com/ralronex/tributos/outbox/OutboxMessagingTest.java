package br.com.ralronex.tributos.outbox;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.publisher.SchedulerPublisher;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.TestPropertySource;

/**
 * Messaging (RabbitMQ on localhost through the transactional outbox): a producer stores an outbox record and the
 * Notifier publishes it after commit to the exchange named by the aggregate type; SchedulerPublisher re-sends
 * records left unsent; the consumers apply what Contabilidade sends back to the tax records; on a context refresh
 * the async task runs left processing are ended (stop-running-jobs-on-start). Its own context
 * (producer and consumer switched on, queues of its own, tables kept), closed after the class.
 */
@DirtiesContext
@TestPropertySource(properties = {
        "spring.jpa.hibernate.ddl-auto=update",
        "ralronex.outbox-data-integration.producer.enabled=true",
        "ralronex.outbox-data-integration.consumer.enabled=true",
        "ralronex.outbox-data-integraton.producer.polling.enabled=true",
        "ralronex.outbox-data-integraton.producer.polling.delay=3600000",
        "ralronex.batch.stop-running-jobs-on-start=true",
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
        "ralronex.outbox-data-integration.consumer.branefPagamentoConfirmadoQueue=T5.BRANEF",
        "ralronex.outbox-data-integration.consumer.branefPagamentoConfirmadoExchange=T5.BRANEF"})
class OutboxMessagingTest extends IntegrationTest {

    /** Single tenant: the producer keys its events with the empty tenant id, and the consumers take any key. */
    static final String TENANT = "";

    @Autowired
    private RabbitTemplate rabbit;

    @Autowired
    private AmqpAdmin admin;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private SchedulerPublisher schedulerPublisher;

    @Autowired
    private ConfigurableApplicationContext context;

    @Test
    void republishedLotGoesOutThroughTheOutboxToItsExchange() throws Exception {
        String queue = listenTo("TRIBUTOS_INTEGRACAO_CONTABIL");
        long lote = loteIntegracao(990101, "ERRO_CONTABILIZACAO");

        api.post("/api/integracao-contabil/republish/" + lote, null).ok();

        Message message = rabbit.receive(queue, 10_000);
        assertThat(message).as("message on TRIBUTOS_INTEGRACAO_CONTABIL").isNotNull();
        JsonNode event = objectMapper.readTree(message.getBody());
        assertThat(event.path("aggregateType").asText()).isEqualTo("TRIBUTOS_INTEGRACAO_CONTABIL");
        assertThat(event.path("aggregateId").asText()).isEqualTo(String.valueOf(lote));
        JsonNode payload = objectMapper.readTree(event.path("payload").asText());
        assertThat(payload.path("situacao").asText()).isEqualTo("AGUARDANDO_CONTABILIZACAO");
        assertThat(jdbc.queryForObject("select sended from outbox_data_integration_entity where id = ?::uuid",
                Boolean.class, event.path("id").asText())).isTrue();
        assertThat(situacao(lote)).isEqualTo("AGUARDANDO_CONTABILIZACAO");
    }

    @Test
    void schedulerPublisherSendsWhatWasLeftUnsent() throws Exception {
        String queue = listenTo("TRIBUTOS_INTEGRACAO_PATRIMONIAL");
        UUID id = UUID.randomUUID();
        jdbc.update("insert into outbox_data_integration_entity (id, action, aggregate_id, aggregate_type, key, "
                + "occurred_on, payload, sended) values (?, 'CREATED', '77', 'TRIBUTOS_INTEGRACAO_PATRIMONIAL', ?, ?, "
                + "'{\"id\":77}', false)", id, TENANT, LocalDateTime.now().minusMinutes(5));

        schedulerPublisher.tryingToSend();

        Message message = rabbit.receive(queue, 10_000);
        assertThat(message).as("re-sent message").isNotNull();
        assertThat(objectMapper.readTree(message.getBody()).path("id").asText()).isEqualTo(id.toString());
        assertThat(jdbc.queryForObject("select sended from outbox_data_integration_entity where id = ?", Boolean.class,
                id)).isTrue();
    }

    @Test
    void contabilidadeUpdatesAndErrorsReachTheLot() throws Exception {
        long lote = loteIntegracao(990102, "AGUARDANDO_CONTABILIZACAO");
        send("T5.CTB.FINANCEIRA", event(TENANT, OutboxActions.UPDATED, Map.of("id", lote, "situacao", "CONTABILIZADO")),
                Map.of());
        assertThat(await(() -> situacao(lote), "CONTABILIZADO")).isEqualTo("CONTABILIZADO");

        send("T5.CTB.FINANCEIRA.ERRO", event(TENANT, OutboxActions.CREATED, Map.of("id", lote)),
                Map.of("x-error", "Conta contábil inexistente"));
        assertThat(await(() -> situacao(lote), "ERRO_CONTABILIZACAO")).isEqualTo("ERRO_CONTABILIZACAO");
        assertThat(jdbc.queryForObject("select mensagemerro from loteintegracaocontabil where id = ?", String.class,
                lote)).isEqualTo("Conta contábil inexistente");
    }

    /** With stop-running-jobs-on-start, a context refresh ends the async task runs that a stop left processing. */
    @Test
    void contextRefreshEndsTaskRunsLeftProcessing() {
        jdbc.update("insert into tarefaassincrona (id, tipo) values (990201, 'ATUALIZACAO_MONETARIA_DIRETA')");
        jdbc.update("insert into tarefaassincronaexecucao (id, tarefaassincrona, situacao, datainicio) "
                + "values (990202, 990201, 'PROCESSANDO', ?)", LocalDateTime.now().minusHours(1));

        context.publishEvent(new ContextRefreshedEvent(context));

        Map<String, Object> execucao = jdbc.queryForMap(
                "select situacao, mensagemerro, datafim from tarefaassincronaexecucao where id = 990202");
        assertThat(execucao.get("situacao")).isEqualTo("ERRO");
        assertThat(execucao.get("mensagemerro")).asString().contains("interrompido");
        assertThat(execucao.get("datafim")).isNotNull();
    }

    private long loteIntegracao(long id, String situacao) {
        long entidade = entidadePrincipal();
        jdbc.update("delete from loteintegracaocontabil where id = ?", id);
        jdbc.update("insert into loteintegracaocontabil (id, entidade, exercicio, datalote, situacaointegracaocontabil, "
                + "tipolote) values (?, ?, ?, ?, ?, 'PAGAMENTO')", id, entidade, LocalDate.now().getYear(),
                LocalDate.now(), situacao);
        return id;
    }

    private String situacao(long lote) {
        return jdbc.queryForObject("select situacaointegracaocontabil from loteintegracaocontabil where id = ?",
                String.class, lote);
    }

    /** A queue of this test bound to the exchange (made when missing) with the empty key the sender uses. */
    private String listenTo(String exchange) {
        Queue queue = admin.declareQueue();
        admin.declareExchange(new TopicExchange(exchange));
        admin.declareBinding(BindingBuilder.bind(queue).to(new TopicExchange(exchange)).with(""));
        return queue.getName();
    }

    private String event(String tenant, OutboxActions action, Map<String, Object> payload) throws Exception {
        return objectMapper.writeValueAsString(OutboxEvent.builder().id(UUID.randomUUID()).occurredOn(LocalDateTime.now())
                .key(tenant).aggregateType("CONTABILIDADE").aggregateId(String.valueOf(payload.get("id")))
                .action(action).payload(objectMapper.writeValueAsString(payload)).build());
    }

    private void send(String exchange, String body, Map<String, Object> headers) {
        MessageProperties properties = new MessageProperties();
        properties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
        headers.forEach(properties::setHeader);
        rabbit.send(exchange, "", new Message(body.getBytes(java.nio.charset.StandardCharsets.UTF_8), properties));
    }

    private static <T> T await(Supplier<T> value, T expected) throws InterruptedException {
        T current = value.get();
        for (int i = 0; i < 100 && !expected.equals(current); i++) {
            Thread.sleep(100);
            current = value.get();
        }
        return current;
    }
}
