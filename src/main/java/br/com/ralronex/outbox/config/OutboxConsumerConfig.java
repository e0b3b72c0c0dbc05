/*
 * Declares the consumer-side outbox beans: the OutBoxBeforeProcessHook and, when consumption is
 * enabled, the error handler together with the GLOBAL:ERROR topic exchange and the
 * GLOBAL:ERROR:CONSUMERS queue bound to it. The tenant-aware hook is built only when a
 * TenantClient bean exists and both the consumer and multitenant properties are true. Otherwise a
 * fallback hook is registered.
 */
package br.com.ralronex.outbox.config;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.hook.TenantBeforeProcessHook;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OutboxConsumerConfig {
	
	/**
	 * This is the exchange name that ErrorHandlerConfig publishes exhausted messages to.
	 */
	public static final String GLOBAL_ERROR = "GLOBAL:ERROR"; 
	public static final String GLOBAL_ERROR_CONSUMERS = "GLOBAL:ERROR:CONSUMERS";
	
	// Se estiver utilizando o multitenant é necessário definir os hooks de processamento da mensagem
	@Bean
	@ConditionalOnBean(TenantClient.class)
	@ConditionalOnExpression("${ralronex.outbox-data-integration.consumer.enabled:false} && ${multitenant.enabled:false}")
	public OutBoxBeforeProcessHook tenantBeforeProcessHook(TenantClient tenantClientConsole) {
		return new TenantBeforeProcessHook(tenantClientConsole);
	}
	
	// Se não existe o hook ele será declarado por padrão para que o processamento ocorra
	@Bean
	@ConditionalOnMissingBean({ OutBoxBeforeProcessHook.class })
	@ConditionalOnProperty(name = "ralronex.outbox-data-integration.consumer.enabled", havingValue = "true")
	public OutBoxBeforeProcessHook missingOutBoxBeforeProcessHook() {
		// The fallback hook ignores both the event and the headers and always returns true.
		return (outboxEvent, headers) -> true;
	}

	@Configuration
	@ConditionalOnProperty(name = "ralronex.outbox-data-integration.consumer.enabled", havingValue = "true", matchIfMissing = false)
	public static class AMQPErrors {

		/**
		 * The AmqpAdmin bean must be a RabbitAdmin for this cast to work. Ignoring declaration
		 * exceptions lets the context start even when declaring these exchanges, queues or
		 * bindings fails on the broker, for example when one already exists with other arguments.
		 */
		@Bean
		public ErrorHandlerConfig errorHandler(RabbitTemplate rabbitTemplate, AmqpAdmin admin,
				@Value("${spring.application.name}") String applicationName) {
			((RabbitAdmin) admin).setIgnoreDeclarationExceptions(true);
			return new ErrorHandlerConfig(rabbitTemplate, applicationName);
		}
		
		@Bean
		public TopicExchange topicError() {
			return new TopicExchange(GLOBAL_ERROR);
		}
		
		@Bean
		public Queue queueGlobalErrorConsumers() {
			return new Queue(GLOBAL_ERROR_CONSUMERS);
		}
		
		@Bean
		public Binding queueToExchangeGlobalError(final Queue queueGlobalErrorConsumers) {
			// The empty binding key matches the empty routing key used by
			// ErrorHandlerConfig.sendToErrorQueue. The new TopicExchange only supplies the name,
			// which is the same as the topicError bean's.
			return BindingBuilder.bind(queueGlobalErrorConsumers).to(new TopicExchange(GLOBAL_ERROR)).with("");
		}
		
	}
}
