/*
 * Chooses which outbox producer beans exist from configuration properties. When the producer is
 * enabled, scheduling is turned on and a real Publisher and a Notifier are registered, and a
 * SchedulerPublisher is added if polling is also enabled. When the producer property is "false" or
 * absent, only a no-op Publisher is registered. Either way, the application gets exactly one
 * Publisher bean.
 */
package br.com.ralronex.outbox.config;

import br.com.ralronex.outbox.publisher.MessageSender;
import br.com.ralronex.outbox.publisher.Notifier;
import br.com.ralronex.outbox.publisher.PublishKey;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.outbox.publisher.PublisherDummyImpl;
import br.com.ralronex.outbox.publisher.PublisherImpl;
import br.com.ralronex.outbox.publisher.RecordEntityClass;
import br.com.ralronex.outbox.publisher.RecordSaver;
import br.com.ralronex.outbox.publisher.SchedulerPublisher;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
public class OutboxProducerConfig {

  /**
   * Applies only when the producer property is exactly "true". Its beans need MessageSender and
   * OutboxEventRepository beans from the context.
   */
  @Configuration
  @EnableScheduling
  @ConditionalOnProperty(
      name = "ralronex.outbox-data-integration.producer.enabled",
      havingValue = "true")
  public static class ProducerEnabled {

    @Bean
    public Notifier notifier(MessageSender messageSender, OutboxEventRepository outboxEventRepository) {
      return new Notifier(messageSender, outboxEventRepository);
    }

    @Bean
    public Publisher publisher(
        ApplicationEventPublisher publisher,
        ObjectMapper objectMapper,
        @Nullable RecordEntityClass recordEntityClass,
        @Nullable RecordSaver recordSaver,
        @Nullable PublishKey publishKey) {

      return new PublisherImpl(publisher, objectMapper, recordEntityClass, recordSaver, publishKey);
    }

    /**
     * The outer class's condition is checked first. This bean therefore needs both the producer
     * property and this polling property set to "true".
     */
    @Bean
    @ConditionalOnProperty(
        name = "ralronex.outbox-data-integraton.producer.polling.enabled",
        havingValue = "true")
    public SchedulerPublisher schedulerPublisher(ApplicationEventPublisher publisher, OutboxEventRepository outboxEventRepository) {
      return new SchedulerPublisher(publisher, outboxEventRepository);
    }
  }

  /**
   * matchIfMissing makes this the default, so a context without the property still gets a
   * Publisher.
   */
  @Configuration
  @ConditionalOnProperty(
      name = "ralronex.outbox-data-integration.producer.enabled",
      havingValue = "false",
      matchIfMissing = true)
  public static class ProducerDisabled {

    @Bean
    public Publisher publisher() {
      return new PublisherDummyImpl();
    }
  }
}
