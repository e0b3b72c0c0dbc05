/*
 * Receives protocol replies for fiscal lawsuit filings from a queue and topic exchange whose names
 * are fixed literals. process hands each AjuizamentoManifestacaoFiscalPayload to
 * IntegracaoAjuizamentoManifestacaoService.saveProtocoloRetorno. If that call throws, process logs
 * the petition number and exercise and rethrows as AmqpRejectAndDontRequeueException, so the
 * message is rejected rather than redelivered.
 */
package br.com.ralronex.tributos.outboxdataintegration.consumer;

import welnonia.AjuizamentoManifestacaoFiscalPayload;

import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.tributos.outboxdataintegration.service.IntegracaoAjuizamentoManifestacaoService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpRejectAndDontRequeueException;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The queue and exchange names are written inline rather than read from properties, so changing
 * them requires a code change. The routing key is empty, and errors go to the errorHandler bean.
 */
@RabbitListener(
    bindings = @QueueBinding(
            value = @Queue("PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL_QUEUE"),
            exchange = @Exchange(value = "PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL", type = "topic"),
            key = ""
    ),
    errorHandler = "errorHandler"
) 
public class PROCIntegracaoAjuizamentoManifestacaoFiscalConsumer extends BaseConsumer<AjuizamentoManifestacaoFiscalPayload> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PROCIntegracaoAjuizamentoManifestacaoFiscalConsumer.class);

    private final IntegracaoAjuizamentoManifestacaoService service;

    public PROCIntegracaoAjuizamentoManifestacaoFiscalConsumer(
            List<OutBoxBeforeProcessHook> beforeHooks,
            ObjectMapper objectMapper,
            PlatformTransactionManager transactionManager,
            IntegracaoAjuizamentoManifestacaoService procIntegracaoAjuizamentoManifestacaoService
    ) {
        super(beforeHooks, objectMapper, transactionManager);
        this.service = procIntegracaoAjuizamentoManifestacaoService;
    }

    @Override
    public void process(OutboxEvent outboxEvent, AjuizamentoManifestacaoFiscalPayload payload) {
        // Every exception from the save is caught, including unchecked ones, so that all failures
        // take the same no-requeue path below.
        try {
            service.saveProtocoloRetorno(payload);
        } catch (Exception e) {
            // %d requires an integer type; a null number or exercise prints as null rather than
            // failing. For example, petition 45 of exercise 7 yields [Número:45, Exercícip:7].
            String erroMessage = String.format("Erro ao receber petição [Número:%d, Exercícip:%d]", payload.getNumeroPeticao(), payload.getExercicioPeticao());
            LOGGER.info(erroMessage + ": Mensagem enviada para a Dead-Letter Queue.");

            // Spring AMQP treats this exception as a rejection without requeue, so the broker
            // dead-letters the message if the queue has a dead-letter exchange, or drops it
            // otherwise. The original exception is kept as the cause.
            throw new AmqpRejectAndDontRequeueException(erroMessage, e);
        }
    }

}
