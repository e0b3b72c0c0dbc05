/*
 * Consumes the accounting side's reply on the situation of a restitution from a queue and topic
 * exchange named by configuration properties. process receives the OutboxEvent and a
 * RestituicaoSituacaoDTO, read through record-style accessors. For an UPDATED action the whole DTO
 * goes to CTBIntegracaoContabilService.processarSituacaoRestituicao, and any other action is only
 * logged.
 */
package br.com.ralronex.tributos.outboxdataintegration.consumer;

import br.com.ralronex.contabilidade.client.dto.RestituicaoSituacaoDTO;
import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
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
 * The empty routing key is used for the binding, and exceptions from process go to the bean named
 * errorHandler.
 */
@RabbitListener(
    bindings = @QueueBinding(
        value = @Queue("${ralronex.outbox-data-integration.consumer.integracaoRestituicaoSituacaoQueue}"),
        exchange = @Exchange(value = "${ralronex.outbox-data-integration.consumer.integracaoRestituicaoSituacaoExchange}", type = "topic"),
        key = ""
    ),
    errorHandler = "errorHandler"
)
public class CTBIntegracaoRestituicaoConsumer extends BaseConsumer<RestituicaoSituacaoDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoRestituicaoConsumer.class);

    private final CTBIntegracaoContabilService service;

    public CTBIntegracaoRestituicaoConsumer(
        List<OutBoxBeforeProcessHook> beforeHooks, ObjectMapper objectMapper, PlatformTransactionManager transactionManager, CTBIntegracaoContabilService service
    ) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = service;
    }

    @Override
    public void process(OutboxEvent outboxEvent, RestituicaoSituacaoDTO payload) {

        // Only UPDATED triggers processing; other actions are logged and return normally, so no
        // error path is taken for them.
        switch (outboxEvent.getAction()) {
            case UPDATED:

                // Logs the received situation and the restitution id before the service call, so
                // the reply is on record even if processing then fails.
                LOGGER.info("Recebida situação {} da restituição {} da contabilidade.", payload.situacao(), payload.id());

                this.service.processarSituacaoRestituicao(payload);

                break;

            default:
                LOGGER.info("Ação {} inválida para o retorno da restituição {}.", outboxEvent.getAction(), payload.id());
        }

    }

}
