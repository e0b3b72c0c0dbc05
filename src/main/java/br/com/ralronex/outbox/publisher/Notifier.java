/*
 * Sends outbox events to the broker once they are published inside the application. jpaEvent
 * receives an OutboxEvent only after the publishing transaction commits, so a rolled-back write
 * sends nothing. applicationEvent acts on the wrapper at once, with no tie to any transaction.
 * Both listeners go through notify.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxEventWrapper;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@RequiredArgsConstructor
@Slf4j
public class Notifier {

    private final MessageSender messageSender;

    private final OutboxEventRepository outboxEventRepository;

    private void notify(OutboxEvent outboxEvent) {
        // The send is handed to markAsSended as a callback together with the event id, rather than
        // being called here directly.
        outboxEventRepository.markAsSended(outboxEvent.getId(), () -> messageSender.send(outboxEvent));
        log.debug("Sended " + outboxEvent);
    }


    @TransactionalEventListener(classes = OutboxEvent.class, phase = TransactionPhase.AFTER_COMMIT)
    public void jpaEvent(OutboxEvent outboxEvent) {
        log.debug("From jpaEvent " + outboxEvent.toString());
        notify(outboxEvent);
    }

    @EventListener(OutboxEventWrapper.class)
    public void applicationEvent(OutboxEventWrapper outboxEventWrapper) {
        log.debug("From applicationEvent " + outboxEventWrapper.toString());
        notify(outboxEventWrapper.getOutboxEvent());
    }

}
