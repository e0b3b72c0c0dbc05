package br.com.ralronex.agendamento;

import br.com.ralronex.agendamento.client.AgendamentoFeignClient;
import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * Registers the Feign client of the scheduler API.
 */
@EnableFeignClients(clients = AgendamentoFeignClient.class, defaultConfiguration = ClientFeignConfiguration.class)
@EnableRalronexFeignClients
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableAgendamentoClient {
}
