/*
 * Wires the outbox producer side: how records are created and saved, which key each published
 * record carries, the AMQP topic exchanges, and which polling registrar runs. Records come from
 * recordEntityClass as OutboxEntity and go to OutboxRepository through recordSaver, while
 * publishKey ties each record to the current tenant. The scheduler classes pick the per-tenant or
 * single registrar from multitenant.enabled, and each registrar is also gated on a polling
 * property.
 */
package br.com.ralronex.tributos.config.outbox;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.config.MultiTenantClientConfiguration;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.outbox.EnableOutboxProducerDataIntegration;
import br.com.ralronex.outbox.publisher.PublishKey;
import br.com.ralronex.outbox.publisher.RecordEntityClass;
import br.com.ralronex.outbox.publisher.RecordSaver;
import br.com.ralronex.outbox.publisher.SchedulerPublisher;
import br.com.ralronex.tributos.domain.OutboxEntity;
import br.com.ralronex.tributos.repository.OutboxRepository;

import org.springframework.amqp.core.TopicExchange;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@EnableOutboxProducerDataIntegration
@AutoConfigureAfter(MultiTenantClientConfiguration.class)
public class OutboxProducerConfiguration {

	@Bean
	public RecordSaver recordSaver(final OutboxRepository outboxRepository) {
		// The cast holds only for records built by recordEntityClass; any other record type fails
		// with ClassCastException.
		return outboxRecord -> outboxRepository.save((OutboxEntity) outboxRecord);
	}

	@Bean
	public RecordEntityClass recordEntityClass() {
		return OutboxEntity::new;
	}

	// A chave de publicação é o id do tenant corrente, ou vazia sem tenant
	@Bean
	public PublishKey publishKey() {
		return () -> TenantContextHolder.getTenantId().orElse("");
	}

	/**
	 * The exchanges and the scheduler registration below are declared only when the producer
	 * property is "true".
	 */
	@Configuration
	@ConditionalOnProperty(name = "ralronex.outbox-data-integration.producer.enabled", havingValue = "true")
	public static class AMQPProducer {
		@Bean
		public TopicExchange topicIntegracaoContabil() {
			return new TopicExchange("TRIBUTOS_INTEGRACAO_CONTABIL");
		}

		@Bean
		public TopicExchange topicIntegracaoPatrimonial() {
			return new TopicExchange("TRIBUTOS_INTEGRACAO_PATRIMONIAL");
		}
		@Bean
		public TopicExchange topicIntegracaoRestituicao() {
			return new TopicExchange("TRIBUTOS_INTEGRACAO_RESTITUICAO");
		}

		@Bean
		public TopicExchange topicBranefPagamentoConfirmado() {
			return new TopicExchange("TRIBUTOS_BRANEF_PAGAMENTO_CONFIRMADO_TOPIC");
		}
		/**
		 * Classes de configuração para criar o SCHEDULE do outbox
		 */
		@Configuration
		@ConditionalOnProperty(name = "multitenant.enabled", havingValue = "false", matchIfMissing = true)
		public static class OutboxSchedulerSingle {
			/**
			 * Used when multitenant.enabled is false or absent; registers one callback when the
			 * bean is initialized.
			 */
			@Bean
			@ConditionalOnProperty(name = "ralronex.outbox-data-integraton.producer.polling.enabled", havingValue = "true")
			public OutBoxRegisterScheduleNotTenant outBoxRegisterScheduleNotTenant(final SchedulerPublisher schedulerPublisher) {
				return new OutBoxRegisterScheduleNotTenant(schedulerPublisher);
			}
		}

		@Configuration
		@ConditionalOnProperty(name = "multitenant.enabled", havingValue = "true")
		public static class OutboxSchedulerMultiTenant {

			@Bean
			@ConditionalOnProperty(name = "ralronex.outbox-data-integraton.producer.polling.enabled", havingValue = "true")
			public OutBoxRegisterScheduleTenant outBoxRegisterScheduleTenant(final @Lazy SchedulerPublisher schedulerPublisher,
																			 final @Lazy TenantClient tenantClient) {
				return new OutBoxRegisterScheduleTenant(schedulerPublisher, tenantClient);
			}
		}
	}

}
