/*
 * Consumes error notices for financial-integration batches from a queue and topic exchange named
 * by configuration properties. process reads the error text from the x-error header held by
 * HeaderContextHolder and takes only the id from the payload. It passes both to
 * CTBIntegracaoContabilService.updateStatusErroFinanceiro without looking at the event's action.
 */
package br.com.ralronex.tributos.outboxdataintegration.consumer;

import br.com.ralronex.core.context.HeaderContextHolder;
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

@RabbitListener(
    bindings = @QueueBinding(
        value = @Queue("${ralronex.outbox-data-integration.consumer.integracaoFinanceiraErrorQueue}"),
        exchange = @Exchange(value = "${ralronex.outbox-data-integration.consumer.integracaoFinanceiraErrorExchange}", type = "topic"),
        key = ""
    ),
    errorHandler = "errorHandler"
)
public class CTBIntegracaoContabilErrorConsumer extends BaseConsumer<IntegracaoContabilPayload> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoContabilErrorConsumer.class);
    // Header key that carries the error text; the other error consumers in this package read the
    // same key.
    private static final String ERROR_HEADER = "x-error";

    private final CTBIntegracaoContabilService service;

    public CTBIntegracaoContabilErrorConsumer(
        List<OutBoxBeforeProcessHook> beforeHooks,
        ObjectMapper objectMapper,
        PlatformTransactionManager transactionManager,
        CTBIntegracaoContabilService service

    ) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = service;
    }

    @Override
    public void process(OutboxEvent outboxEvent, IntegracaoContabilPayload payload) {
        // Headers come from a holder rather than from the message argument, so they must already
        // be filled for the current message when process runs. The text is passed on as read, with
        // no check for absence.
        String errorMessage = HeaderContextHolder.getHeaders().get(ERROR_HEADER);

        Long id = payload.getId();

        LOGGER.debug("Recebido erro de contabilização para o lote de integração financeira {}. Mensagem: {}", id, errorMessage);

        // The id alone selects the batch to mark as failed; the rest of the payload is ignored.
        service.updateStatusErroFinanceiro(id, errorMessage);
    }

}
