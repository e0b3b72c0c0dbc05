/*
 * Consumes status updates for patrimonial integrations from a queue bound to a topic exchange,
 * with both names read from configuration properties. process receives the OutboxEvent and its
 * IntegracaoPatrimonialPayload. For an UPDATED action it hands the payload to
 * CTBIntegracaoContabilService.updateStatus, which here takes the patrimonial payload type, and
 * for any other action it only logs the event.
 */
package br.com.ralronex.tributos.outboxdataintegration.consumer;

import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialPayload;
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
 * The empty routing key is used for the binding, and listener exceptions go to the bean named
 * errorHandler.
 */
@RabbitListener(
    bindings = @QueueBinding(
            value = @Queue("${ralronex.outbox-data-integration.consumer.integracaoPatrimonialQueue}"),
            exchange = @Exchange(value = "${ralronex.outbox-data-integration.consumer.integracaoPatrimonialExchange}", type = "topic"),
            key = ""
    ),
    errorHandler = "errorHandler"
) 
public class CTBIntegracaoPatrimonialConsumer extends BaseConsumer<IntegracaoPatrimonialPayload> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoPatrimonialConsumer.class);

    private final CTBIntegracaoContabilService service;

    public CTBIntegracaoPatrimonialConsumer(
            List<OutBoxBeforeProcessHook> beforeHooks,
            ObjectMapper objectMapper,
            PlatformTransactionManager transactionManager,
            CTBIntegracaoContabilService conIntegracaoContabilService
    ) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = conIntegracaoContabilService;
    }

    @Override
    public void process(OutboxEvent outboxEvent, IntegracaoPatrimonialPayload payload) {

        // Only UPDATED reaches the service; every other action is logged and returns normally
        // without an exception.
        switch (outboxEvent.getAction()) {
            case UPDATED:

                // getSituacao() is dereferenced for the log, so a null situation throws here
                // before the service is called.
                LOGGER.info("Atualizar situação da integração patrimonial. ID da Integração: {}. Situação: {}", payload.getId(), payload.getSituacao().getValue());

                service.updateStatus(payload);

                break;

            default:
                // Logs the rejected action with the integration id so that skipped events stay
                // traceable.
                LOGGER.info("Operação {} inválida para a integração patrimonial {}.", outboxEvent.getAction(), payload.getId());
        }

    }

}
