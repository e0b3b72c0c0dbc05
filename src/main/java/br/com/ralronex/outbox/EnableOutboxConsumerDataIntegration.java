package br.com.ralronex.outbox;

import br.com.ralronex.outbox.config.OutboxAmqpConfig;
import br.com.ralronex.outbox.config.OutboxConsumerConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Liga o consumer do outbox: listeners RabbitMQ, hooks antes do processamento e tratamento de erros com reenvio.
 * Ligado por {@code ralronex.outbox-data-integration.consumer.enabled=true}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({OutboxAmqpConfig.class, OutboxConsumerConfig.class})
public @interface EnableOutboxConsumerDataIntegration {
}
