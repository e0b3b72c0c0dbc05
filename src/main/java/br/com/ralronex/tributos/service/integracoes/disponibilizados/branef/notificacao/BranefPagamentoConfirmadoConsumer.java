/*
 * Receives payment-confirmed outbox events from a RabbitMQ queue bound to a topic exchange, both
 * named by configuration properties. It hands CREATED events to
 * BranefWebhookNotificacaoService.processar. The constructor passes the hooks, the ObjectMapper
 * and the transaction manager on to BaseConsumer, and process is the override that receives each
 * event together with its already typed payload.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao;

import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.tributos.dto.integracaobranef.BranefPagamentoConfirmadoPayload;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * On a topic exchange, the empty binding key means only messages published with an empty routing
 * key reach this queue. errorHandler names the bean that handles exceptions thrown by this
 * listener.
 */
@RabbitListener(bindings = @QueueBinding(
        value = @Queue("${ralronex.outbox-data-integration.consumer.branefPagamentoConfirmadoQueue}"),
        exchange = @Exchange(value = "${ralronex.outbox-data-integration.consumer.branefPagamentoConfirmadoExchange}", type = ExchangeTypes.TOPIC),
        key = ""),
        errorHandler = "errorHandler")
public class BranefPagamentoConfirmadoConsumer
        extends BaseConsumer<BranefPagamentoConfirmadoPayload> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BranefPagamentoConfirmadoConsumer.class);

    private final BranefWebhookNotificacaoService service;

    public BranefPagamentoConfirmadoConsumer(List<OutBoxBeforeProcessHook> beforeHooks,
                                             ObjectMapper objectMapper,
                                             PlatformTransactionManager transactionManager,
                                             BranefWebhookNotificacaoService service) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = service;
    }

    @Override
    public void process(OutboxEvent outboxEvent, BranefPagamentoConfirmadoPayload payload) {
        // Only CREATED triggers the webhook notification; any other action is logged and otherwise
        // ignored.
        switch (outboxEvent.getAction()) {
            case CREATED -> {
                LOGGER.info("Processando notificação de pagamento BRANEF. Controle: {}", payload.getIdControle());
                // Exceptions from processar are not caught here, so they propagate out of process.
                service.processar(payload);
            }
            default -> LOGGER.info("Operação {} inválida para o controle BRANEF {}.",
                    outboxEvent.getAction(), payload.getIdControle());
        }
    }
}
