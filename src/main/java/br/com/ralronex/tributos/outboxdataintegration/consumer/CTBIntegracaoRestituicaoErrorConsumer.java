/*
 * Consumes error notices for restitution integrations from a queue and topic exchange named by
 * configuration properties. process reads the error text from the x-error header held by
 * HeaderContextHolder and the id from an IntegracaoRestituicaoPayload. It calls
 * CTBIntegracaoContabilService.updateStatusErroRestituicao with both, always setting the status
 * ERRO_INTEGRACAO, and does not check the event's action.
 */
package br.com.ralronex.tributos.outboxdataintegration.consumer;

import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.tributos.domain.devolucaocredito.StatusIntegracaoDevolucaoCredito;
import br.com.ralronex.tributos.dto.integracaorestituicao.IntegracaoRestituicaoPayload;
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
        value = @Queue("${ralronex.outbox-data-integration.consumer.integracaoRestituicaoErrorQueue}"),
        exchange = @Exchange(value = "${ralronex.outbox-data-integration.consumer.integracaoRestituicaoErrorExchange}", type = "topic"),
        key = ""
    ),
    errorHandler = "errorHandler"
)
public class CTBIntegracaoRestituicaoErrorConsumer extends BaseConsumer<IntegracaoRestituicaoPayload> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoRestituicaoErrorConsumer.class);
    // Header key under which the error text arrives, the same key the other error consumers read.
    private static final String ERROR_HEADER = "x-error";

    private final CTBIntegracaoContabilService service;

    public CTBIntegracaoRestituicaoErrorConsumer(
        List<OutBoxBeforeProcessHook> beforeHooks,
        ObjectMapper objectMapper,
        PlatformTransactionManager transactionManager,
        CTBIntegracaoContabilService service

    ) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = service;
    }

    @Override
    public void process(OutboxEvent outboxEvent, IntegracaoRestituicaoPayload payload) {
        // The headers are taken from a holder, not from the message argument, so they must be
        // filled for this message before process runs. The text is forwarded without a null check.
        String errorMessage = HeaderContextHolder.getHeaders().get(ERROR_HEADER);

        Long id = payload.getId();

        LOGGER.debug("Recebido erro de integração da restituição {}. Mensagem: {}", id, errorMessage);

        // The status is fixed to ERRO_INTEGRACAO, so every message on this queue marks the
        // restitution with that same status; only the text varies.
        service.updateStatusErroRestituicao(id, errorMessage, StatusIntegracaoDevolucaoCredito.ERRO_INTEGRACAO);
    }

}
