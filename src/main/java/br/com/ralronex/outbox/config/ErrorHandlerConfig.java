/*
 * Handles exceptions thrown by RabbitMQ listeners by republishing the failed message and counting
 * attempts in the x-delivery-count header. Each retry goes back to the queue the message was
 * consumed from. Once the count reaches three, the message goes instead to the GLOBAL:ERROR
 * exchange declared in OutboxConsumerConfig, with the application name, error text, stack trace
 * and source queue added as headers.
 */
package br.com.ralronex.outbox.config;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.api.RabbitListenerErrorHandler;
import org.springframework.amqp.rabbit.support.ListenerExecutionFailedException;

@Slf4j
@RequiredArgsConstructor
public class ErrorHandlerConfig implements RabbitListenerErrorHandler {

	public static final String X_DELIVERY_COUNT = "x-delivery-count";

	private final RabbitTemplate rabbitTemplate;

	private final String applicationName;

	@Override
	public Object handleError(Message amqpMessage, org.springframework.messaging.Message<?> message,
			ListenerExecutionFailedException exception) {
		// Reenvia a mensagem para a fila de origem até 3 tentativas; depois encaminha para a
		// fila global de erros.
		
		String consumerQueue = amqpMessage.getMessageProperties().getConsumerQueue();
		
		// A missing header counts as zero. The first failure republishes with 1, then 2, then 3,
		// and the fourth failure, which sees 3, goes to the error exchange.
		int deliveryCount = (Integer) Optional.ofNullable(amqpMessage.getMessageProperties().getHeader(ErrorHandlerConfig.X_DELIVERY_COUNT))
				.orElse(0);
		
		if (deliveryCount < 3) {
			// This form takes only a routing key, so it publishes through the template's default
			// exchange, where the queue name acts as the routing key.
			this.rabbitTemplate.convertAndSend(consumerQueue, amqpMessage, msg -> {
				msg.getMessageProperties().setHeader(ErrorHandlerConfig.X_DELIVERY_COUNT, deliveryCount + 1);
				return msg;
			});
		
		} else {
			sendToErrorQueue(amqpMessage, exception, consumerQueue);
		}
		
		// Returning rather than rethrowing lets the container treat this delivery as handled,
		// since a copy has already been republished.
		return null;
	}

	private void sendToErrorQueue(Message amqpMessage, ListenerExecutionFailedException exception, String consumerQueue) {
		this.rabbitTemplate.convertAndSend(OutboxConsumerConfig.GLOBAL_ERROR, "", amqpMessage, msg -> {
			msg.getMessageProperties().setHeader("x-application", applicationName);
			msg.getMessageProperties().setHeader("x-error", exception.getMessage());
			msg.getMessageProperties().setHeader("x-exception-stacktrace", ExceptionUtils.getStackTrace(exception));
			msg.getMessageProperties().setHeader("x-original-queue", consumerQueue);
			return msg;
		});

		log.error("Consumo da fila {} falhou...", consumerQueue, exception.getCause());
	}

}
