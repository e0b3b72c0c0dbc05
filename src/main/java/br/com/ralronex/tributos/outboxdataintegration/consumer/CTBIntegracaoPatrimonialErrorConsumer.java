/*
 * Consumes error notices for patrimonial integrations from a queue and topic exchange named by
 * configuration properties. process takes the error text from the x-error header in
 * HeaderContextHolder and the id from the payload. It then calls
 * CTBIntegracaoContabilService.updateStatusErroPatrimonial, whatever the event's action is.
 */
package br.com.ralronex.tributos.outboxdataintegration.consumer;

import br.com.ralronex.core.context.HeaderContextHolder;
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

@RabbitListener(
    bindings = @QueueBinding(
        value = @Queue("${ralronex.outbox-data-integration.consumer.integracaoPatrimonialErrorQueue}"),
        exchange = @Exchange(value = "${ralronex.outbox-data-integration.consumer.integracaoPatrimonialErrorExchange}", type = "topic"),
        key = ""
    ),
    errorHandler = "errorHandler"
)
public class CTBIntegracaoPatrimonialErrorConsumer extends BaseConsumer<IntegracaoPatrimonialPayload> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoPatrimonialErrorConsumer.class);
    // Header key that carries the error text; the financial and restitution error consumers use
    // the same key.
    private static final String ERROR_HEADER = "x-error";

    private final CTBIntegracaoContabilService service;

    public CTBIntegracaoPatrimonialErrorConsumer(
        List<OutBoxBeforeProcessHook> beforeHooks,
        ObjectMapper objectMapper,
        PlatformTransactionManager transactionManager,
        CTBIntegracaoContabilService service

    ) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = service;
    }

    @Override
    public void process(OutboxEvent outboxEvent, IntegracaoPatrimonialPayload payload) {
        // The value comes from the holder's current headers, not from the message argument, so it
        // depends on those headers being set for this message before process runs.
        String errorMessage = HeaderContextHolder.getHeaders().get(ERROR_HEADER);

        Long id = payload.getId();

        LOGGER.debug("Recebido erro de contabilização para a integração patrimonial {}. Mensagem: {}", id, errorMessage);

        // Only the id and the error text reach the service; the other payload fields are not used.
        service.updateStatusErroPatrimonial(id, errorMessage);
    }

}
