package br.com.ralronex.client;

import br.com.ralronex.client.headers.relay.ConfigurationHeadersRelay;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Joins the Feign clients to the request: the headers of the incoming request are captured and relayed on the
 * outgoing Feign calls (ConfigurationHeadersRelay).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(ConfigurationHeadersRelay.class)
public @interface EnableRalronexFeignClients {
}
