/*
 * Consumes financial-integration batch updates from a queue bound to a topic exchange, with both
 * names read from configuration properties. process receives the OutboxEvent and its
 * IntegracaoContabilPayload. For an UPDATED action it forwards the payload to
 * CTBIntegracaoContabilService.updateStatus, and for any other action it only logs the event.
 */
package br.com.ralronex.tributos.outboxdataintegration.consumer;

import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoContabilPayload;
import br.com.ralronex.tributos.outboxdataintegration.service.CTBIntegracaoContabilService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The empty routing key is used for the binding, and exceptions thrown by the listener go to the
 * bean named errorHandler.
 */
@RabbitListener(
    bindings = @QueueBinding(
            value = @Queue("${ralronex.outbox-data-integration.consumer.integracaoFinanceiraQueue}"),
            exchange = @Exchange(value = "${ralronex.outbox-data-integration.consumer.integracaoFinanceiraExchange}", type = "topic"),
            key = ""
    ),
    errorHandler = "errorHandler"
) 
public class CTBIntegracaoContabilConsumer extends BaseConsumer<IntegracaoContabilPayload> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoContabilConsumer.class);

    private final CTBIntegracaoContabilService service;

    public CTBIntegracaoContabilConsumer(
            List<OutBoxBeforeProcessHook> beforeHooks,
            ObjectMapper objectMapper,
            PlatformTransactionManager transactionManager,
            CTBIntegracaoContabilService conIntegracaoContabilService
    ) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = conIntegracaoContabilService;
    }

    @Override
    public void process(OutboxEvent outboxEvent, IntegracaoContabilPayload payload) {

        // Only UPDATED changes state; other actions are logged and no exception is raised, so
        // nothing signals a failure for them.
        switch (outboxEvent.getAction()) {
            case UPDATED:
                // getSituacao() must be non-null here, or building the log arguments throws before
                // updateStatus runs.
                LOGGER.info("Atualizar situação do lote de integração financeira. ID do Lote: {}. Situação: {}", payload.getId(), payload.getSituacao().getValue());
                service.updateStatus(payload);
                break;

            // The log line names the unexpected action and the batch id so that ignored events can
            // be traced.
            default:
                LOGGER.info("Operação {} inválida para o lote {}.", outboxEvent.getAction(), payload.getId());
        }

    }

}
