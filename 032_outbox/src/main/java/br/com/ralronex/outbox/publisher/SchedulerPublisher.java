/*
 * Periodically republishes outbox records that are not yet sent. On each scheduled run, a task is
 * built for every registered Runnable. Each task runs its Runnable, then loads every unsent record
 * and publishes it as an OutboxEventWrapper, which Notifier's listener then sends. The tasks run
 * on a fixed thread pool created for that run, under a timeout that scales with the number of
 * registrations.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxEventWrapper;
import br.com.ralronex.outbox.domain.OutboxRecord;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Scheduled;

@Slf4j
@RequiredArgsConstructor
public class SchedulerPublisher {

  private final ApplicationEventPublisher applicationEventPublisher;

  private final OutboxEventRepository outboxEventRepository;

  /**
   * The list is synchronized for add, but iteration still needs the explicit lock taken in
   * tryingToSend.
   */
  protected final List<Runnable> registerPollings = Collections.synchronizedList(new ArrayList<>());

  private void publish(OutboxRecord outboxRecord) {
    OutboxEvent event = OutboxEvent.ofRecord(outboxRecord);
    log.debug("Sending from polling" + event.toString());
    applicationEventPublisher.publishEvent(OutboxEventWrapper.of(event));
  }

  /**
   * The delay defaults to 10000 ms and is counted from the end of one run to the start of the
   * next, so runs never overlap.
   */
  @Scheduled(
      fixedDelayString =
          "${ralronex.outbox-data-integraton.producer.polling.delay:10000}")
  public void tryingToSend() throws InterruptedException {
    log.debug("Executing pooling on threads ...");
    // A fresh pool is created on every run, sized to the available processors.
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    List<Callable<Void>> tasks = new ArrayList<>();

    synchronized (registerPollings) {
      for (Runnable rp : registerPollings) {
        // Every task reloads all unsent records. With N registrations, the same records are read N
        // times in one run.
        tasks.add(() -> {
          log.debug(String.format("Executing pooling on thread %s...", Thread.currentThread().getName()));
          rp.run();
          outboxEventRepository.findAllNotSended().forEach(this::publish);
          return null;
        });
      }
    }

    // 30 seconds allowed per registered polling
    long timeout = tasks.size() * 30L;

    // The timeout covers all tasks together: 3 registrations give 90 seconds. With none, the task
    // list is empty and nothing runs. Tasks unfinished at the timeout are cancelled.
    List<Future<Void>> futures = executorService.invokeAll(tasks, timeout, TimeUnit.SECONDS);

    executorService.shutdown();
    // shutdownNow also interrupts any worker still running.
    executorService.shutdownNow();

    // A cancelled or failed task makes get throw. The error is logged and the loop goes on to the
    // remaining futures.
    for (Future<Void> future : futures) {
      try {
        future.get();
      } catch (Exception ce) {
        log.error("Falha na execução da task!", ce);
      }
    }

    log.debug("Finish pooling on threads ...");
  }

  /**
   * Each call adds one more task to every later run; a duplicate Runnable runs twice.
   */
  public void registerPolling(Runnable beforeStart) {
    registerPollings.add(beforeStart);
  }
}
