package br.com.ralronex.outbox.hook;

import br.com.ralronex.outbox.domain.OutboxEvent;

/**
 * Return false to skip the event quietly. Throw to make the consumer fail the message.
 */
public interface OutBoxBeforeProcessHook {
    boolean process(OutboxEvent outboxEvent) throws OutBoxHookException;
}
