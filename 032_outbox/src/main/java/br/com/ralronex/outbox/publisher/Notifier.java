/*
 * Sends outbox events through MessageSender and records them as sent in the repository. Events
 * reach it from two places: a transactional listener for OutboxEvent and a plain listener for
 * OutboxEventWrapper. Both lead to the same notify step.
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

@Slf4j
@RequiredArgsConstructor
public class Notifier {

  private final MessageSender messageSender;

  private final OutboxEventRepository outboxEventRepository;

  private void notify(OutboxEvent outboxEvent) {

    // The send is passed to markAsSended as a callback, not called here. The repository decides
    // when it runs relative to the status change.
    outboxEventRepository.markAsSended(outboxEvent.getId(), () -> messageSender.send(outboxEvent));

    log.debug("Sended " + outboxEvent.toString());
  }

  /**
   * AFTER_COMPLETION fires after commit or rollback, so an event published inside a rolled-back
   * transaction is still handled here.
   */
  @TransactionalEventListener(phase = TransactionPhase.AFTER_COMPLETION)
  public void jpaEvent(OutboxEvent outboxEvent) {
    log.debug("From jpaEvent " + outboxEvent.toString());
    notify(outboxEvent);
  }

  /**
   * Handles wrappers published by the polling scheduler, synchronously on the publisher's thread.
   */
  @EventListener(OutboxEventWrapper.class)
  public void applicationEvent(OutboxEventWrapper outboxEventWrapper) {
    log.debug("From applicationEvent " + outboxEventWrapper.toString());
    notify(outboxEventWrapper.getOutboxEvent());
  }
}
