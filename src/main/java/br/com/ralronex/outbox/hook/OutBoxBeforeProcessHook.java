package br.com.ralronex.outbox.hook;

import br.com.ralronex.outbox.domain.OutboxEvent;

import java.util.Map;

/**
 * Return false to skip the event quietly. Throw to make the consumer fail the message. headers are
 * the AMQP headers of the received message.
 */
public interface OutBoxBeforeProcessHook {
    boolean process(OutboxEvent outboxEvent, Map<String, Object> headers) throws OutBoxHookException;
}
