package br.com.ralronex.outbox;

import br.com.ralronex.outbox.config.OutboxAmqpConfig;
import br.com.ralronex.outbox.config.OutboxProducerConfig;
import br.com.ralronex.outbox.config.OutboxRepositoryConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Liga o producer do outbox: publisher (ou o falso, se desligado), envio ao RabbitMQ após o commit e polling.
 * Ligado por {@code ralronex.outbox-data-integration.producer.enabled=true}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({OutboxAmqpConfig.class, OutboxRepositoryConfig.class, OutboxProducerConfig.class})
public @interface EnableOutboxProducerDataIntegration {
}
