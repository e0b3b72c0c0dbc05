/*
 * A base class for RabbitMQ listeners that turn a message into an OutboxEvent and then into a
 * typed payload. Subclasses supply process. The default handler reads the message body as an
 * OutboxEvent and reads the event's payload string as the subclass's payload class. It runs every
 * before-hook on the event, then calls process. Any failure is delayed three seconds before it is
 * rethrown.
 */
package br.com.ralronex.outbox.consumer;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.Payload;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.hook.OutBoxHookException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;

@Slf4j
@RequiredArgsConstructor
public abstract class BaseConsumer<TPayload extends Payload> {

  /**
   * Hooks run in list order, and each runs before process. A hook that throws stops the later
   * hooks and skips process.
   */
  private final List<OutBoxBeforeProcessHook> beforeHooks;

  protected final ObjectMapper objectMapper;

  // Payload class resolved from the concrete subclass's generic type argument
  private final Class<TPayload> payloadType =
      (Class<TPayload>)
          ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

  /**
   * Deserialization happens in two steps: the body is parsed into an OutboxEvent, then its payload
   * string is parsed into the subclass's payload type.
   */
  @RabbitHandler(isDefault = true)
  public void handler(Message message)
      throws IOException, OutBoxHookException, InterruptedException {
    try {
      log.debug("[R] Received message ==> " + message);

      OutboxEvent outboxEvent = objectMapper.readValue(message.getBody(), OutboxEvent.class);

      log.debug("[R] Received outboxEvent ==> " + outboxEvent);

      final String payloadAsString = outboxEvent.getPayload();

      log.debug("[R] Received payloadAsString ==> " + payloadAsString);

      final TPayload payload = objectMapper.readValue(payloadAsString, this.payloadType);

      log.debug("[R] Received payload ==> " + payload);

      // With an empty hook list, the handler goes straight to process.
      for (OutBoxBeforeProcessHook hook : beforeHooks) {
        log.debug("[R] Executing pre hook ==> " + hook.getClass().getSimpleName());
        hook.process(outboxEvent);
      }

      log.info("[R] Iniciando processamento do evento outbox ...");
      process(outboxEvent, payload);
      log.info("[R] Finalizando processamento do evento outbox ...");
    } catch (Exception e) {
      // The exception from parsing, a hook or process is held back three seconds before it
      // propagates. If the thread is interrupted during the sleep, InterruptedException replaces
      // the original exception.
      TimeUnit.SECONDS.sleep(3);
      throw e;
    }
  }

  public abstract void process(OutboxEvent outboxEvent, TPayload payload);
}
