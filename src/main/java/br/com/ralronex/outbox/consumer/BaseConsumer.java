package br.com.ralronex.outbox.consumer;

import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.Payload;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.hook.OutBoxHookException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Abstract base for outbox consumers. Subclasses only implement process; parsing, before-hooks and
 * error logging happen here. process runs in a transaction opened after the hooks, so a tenant
 * set by a hook already applies to the transaction's connection.
 */
@Slf4j
@RequiredArgsConstructor
public abstract class BaseConsumer<TPayload extends Payload> {

    /**
     * Hooks run in list order. An empty list means every event is processed.
     */
    private final List<OutBoxBeforeProcessHook> beforeHooks;

    protected final ObjectMapper objectMapper;

    private final PlatformTransactionManager transactionManager;

    // tipo concreto do payload, resolvido a partir do parâmetro genérico da subclasse
    @SuppressWarnings("unchecked")
    private final Class<TPayload> payloadType = (Class<TPayload>) ((ParameterizedType) getClass().getGenericSuperclass())
            .getActualTypeArguments()[0];

    @RabbitHandler(isDefault = true)
    public void handler(Message message) throws IOException, OutBoxHookException {

        try {
            log.debug("[R] Received message ==> {}", message);
            OutboxEvent outboxEvent = objectMapper.readValue(message.getBody(), OutboxEvent.class);
            boolean hasToProcess = true;

            // Os cabeçalhos da mensagem (ex.: x-error das filas de erro) ficam disponíveis ao process
            Map<String, String> headers = new HashMap<>();
            message.getMessageProperties().getHeaders().forEach((name, value) -> {
                if (value != null) {
                    headers.put(name, value.toString());
                }
            });
            HeaderContextHolder.setHeaders(headers);

            log.debug("[R] Received outboxEvent ==> {}", outboxEvent);

            // The first hook that returns false stops the remaining hooks and skips the event
            // without raising an error.
            for (OutBoxBeforeProcessHook hook : beforeHooks) {
                log.debug("[R] Executing pre hook ==> {}", hook.getClass().getSimpleName());
                if (!hook.process(outboxEvent, message.getMessageProperties().getHeaders())) {
                    hasToProcess = false;
                    break;
                }
            }

            // A hook may have put headers of its own (the tenant as X-FORWARDED-HOST): the message's stay beside them
            headers.putAll(Optional.ofNullable(HeaderContextHolder.getHeaders()).orElse(Map.of()));
            HeaderContextHolder.setHeaders(headers);

            if (hasToProcess) {

                log.info("[R] Iniciando processamento do evento do outbox: {} action: {} id: {}", outboxEvent.getAggregateType(),
                        outboxEvent.getAction(), outboxEvent.getId());
                String payloadAsString = outboxEvent.getPayload();
                log.debug("[R] Received payloadAsString ==> {}", payloadAsString);
                // The payload travels as a JSON string inside the event, so it is parsed a second
                // time into the subclass's type.
                TPayload payload = objectMapper.readValue(payloadAsString, payloadType);
                log.debug("[R] Received payload ==> {}", payload);
                new TransactionTemplate(transactionManager).executeWithoutResult(status -> process(outboxEvent, payload));
                log.info("[R] Finalizando processamento do evento {} outbox ...", outboxEvent.getAggregateType());

            }
        } catch (Exception e) {
            // Any failure is logged with the raw body as UTF-8 and rethrown, so the listener
            // container still sees the error.
            log.error("Erro ao processar o evento do outbox. Message: {}", new String(message.getBody(), StandardCharsets.UTF_8), e);
            throw e;
        }

    }

    public abstract void process(OutboxEvent outboxEvent, TPayload payload);

}
