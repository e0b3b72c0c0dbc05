package br.com.ralronex.outbox.config;

import br.com.ralronex.outbox.repository.OutboxEventRepository;
import br.com.ralronex.outbox.repository.OutboxEventRepositoryImpl;

import javax.persistence.EntityManagerFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declara o repositório dos registros do outbox usado pelo envio (Notifier) e pelo polling, quando o producer está ligado.
 */
@Configuration
@ConditionalOnProperty(name = "ralronex.outbox-data-integration.producer.enabled", havingValue = "true")
public class OutboxRepositoryConfig {

	@Bean
	@ConditionalOnMissingBean(OutboxEventRepository.class)
	public OutboxEventRepository outboxEventRepository(EntityManagerFactory entityManagerFactory) {
		return new OutboxEventRepositoryImpl(entityManagerFactory);
	}
}
