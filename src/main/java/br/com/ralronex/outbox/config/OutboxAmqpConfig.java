/*
 * Builds the RabbitMQ beans shared by the outbox producer and consumer. The RabbitTemplate and the
 * listener container factory both serialize with one Jackson converter built on the application's
 * ObjectMapper. A separate handler method factory converts @RabbitListener method arguments, and
 * the RabbitMessageSender bean wraps the template for publishing. Calls between @Bean methods in
 * this class return the container's singletons, so the template and the container factory share
 * the same converter instance.
 */
package br.com.ralronex.outbox.config;

import br.com.ralronex.outbox.publisher.RabbitMessageSender;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.annotation.RabbitListenerConfigurer;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.RabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistrar;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.handler.annotation.support.DefaultMessageHandlerMethodFactory;

// Só inicia a configuração se o consumer ou o producer do outbox estiver habilitado.
@Slf4j
@Configuration
@EnableRabbit
@ConditionalOnExpression("${ralronex.outbox-data-integration.consumer.enabled:false} || ${ralronex.outbox-data-integration.producer.enabled:false}")
public class OutboxAmqpConfig implements RabbitListenerConfigurer {

	/**
	 * Field injection gives producerJackson2MessageConverter the application's ObjectMapper, so
	 * outbound JSON follows the same serialization settings as the rest of the application.
	 */
	@Autowired
	private ObjectMapper objectMapper;

	@PostConstruct
	public void postConstruct() {
		log.info("Iniciando configuração do outbox - amqp ...");
	}

	@Bean
	public RabbitMessageSender messageSenderRabbit(RabbitTemplate rabbitTemplate, ObjectMapper objectMapper) {
		log.info("Configurando o sender para rabbitmq ...");
		return new RabbitMessageSender(rabbitTemplate, objectMapper);
	}

	@Bean
	public RabbitTemplate rabbitTemplate(ConnectionFactory connectionFactory) {
		log.info("Configurando o rabbit template ...");
		RabbitTemplate rabbitTemplate = new RabbitTemplate(connectionFactory);
		rabbitTemplate.setMessageConverter(producerJackson2MessageConverter());
		return rabbitTemplate;
	}

	@Bean
	public Jackson2JsonMessageConverter producerJackson2MessageConverter() {
		log.info("Configurando o jackson para o producer ...");
		return new Jackson2JsonMessageConverter(objectMapper);
	}
	
	@Bean
	public RabbitListenerContainerFactory<?> rabbitListenerContainerFactory(ConnectionFactory connectionFactory) {
		SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
		factory.setConnectionFactory(connectionFactory);
		factory.setMessageConverter(producerJackson2MessageConverter());
		// With a prefetch of one, each consumer holds at most one unacknowledged message, so a
		// slow or failing message does not keep others waiting in its buffer.
		factory.setPrefetchCount(1);
		return factory;
	}

	@Bean
	public MappingJackson2MessageConverter consumerJackson2MessageConverter() {
		log.info("Configurando o jackson para o consumer ...");
		// This converter is created with its own default ObjectMapper, not the injected one, so
		// inbound listener payloads are mapped without the application's customizations.
		return new MappingJackson2MessageConverter();
	}

	@Bean
	public DefaultMessageHandlerMethodFactory messageHandlerMethodFactory() {
		log.info("Configurando o handler para o consumer ...");
		DefaultMessageHandlerMethodFactory factory = new DefaultMessageHandlerMethodFactory();
		factory.setMessageConverter(consumerJackson2MessageConverter());
		return factory;
	}

	@Override
	public void configureRabbitListeners(final RabbitListenerEndpointRegistrar registrar) {
		// Registering this factory makes listener endpoints convert payloads with
		// consumerJackson2MessageConverter instead of the default conversion.
		registrar.setMessageHandlerMethodFactory(messageHandlerMethodFactory());
	}

}
