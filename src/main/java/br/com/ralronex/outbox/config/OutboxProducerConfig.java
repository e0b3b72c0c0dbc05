/*
 * Chooses between a real and a no-op outbox producer based on the
 * ralronex.outbox-data-integration.producer.enabled property. When it is true, scheduling is
 * enabled and the Notifier and PublisherImpl beans are built around the MessageSender and
 * OutboxEventRepository. A polling SchedulerPublisher is added only when its own polling property
 * is also true. When the property is false or absent, Publisher resolves to PublisherDummyImpl, so
 * code that injects Publisher still starts.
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

import javax.persistence.EntityManagerFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
public class OutboxProducerConfig {

	@Configuration
	@EnableScheduling
	@ConditionalOnProperty(name = "ralronex.outbox-data-integration.producer.enabled", havingValue = "true")
	public static class ProducerEnabled {

		@Bean
		public Notifier notifier(MessageSender messageSender, OutboxEventRepository outboxEventRepository) {
			return new Notifier(messageSender, outboxEventRepository);
		}

		/**
		 * The three optional collaborators are passed as null when the context defines no such
		 * bean.
		 */
		@Bean
		public Publisher publisher(
				ApplicationEventPublisher publisher, 
				ObjectMapper objectMapper, 
				@Nullable RecordEntityClass recordEntityClass,
				@Nullable RecordSaver recordSaver,
				@Nullable PublishKey publishKey
				) {
			return new PublisherImpl(publisher, objectMapper, recordEntityClass, recordSaver, publishKey);
		}

		/**
		 * This bean is created only when the polling property named in this annotation is set to
		 * true; otherwise no SchedulerPublisher bean exists.
		 */
		@Bean
		@ConditionalOnProperty(name = "ralronex.outbox-data-integraton.producer.polling.enabled", havingValue = "true")
		public SchedulerPublisher schedulerPublisher(MessageSender messageSender, EntityManagerFactory entityManagerFactory, OutboxEventRepository outboxEventRepository) {
			return new SchedulerPublisher(outboxEventRepository, entityManagerFactory, messageSender);
		}
		
	}

	// caso seja desabilitado irá declarar um falso producer
	@Configuration
	@ConditionalOnProperty(name = "ralronex.outbox-data-integration.producer.enabled", havingValue = "false", matchIfMissing = true)
	public static class ProducerDisabled {

		@Bean
		public Publisher publisher() {
			return new PublisherDummyImpl();
		}

	}

}
