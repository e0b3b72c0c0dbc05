package br.com.ralronex.repository;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.repository.client.ReportFeignClient;
import br.com.ralronex.repository.client.ReportProgressClient;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * Registers the Feign clients of the report repository API (report definitions and report progress).
 */
@EnableFeignClients(clients = { ReportFeignClient.class, ReportProgressClient.class },
        defaultConfiguration = ClientFeignConfiguration.class)
@EnableRalronexFeignClients
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableRepositoryClient {
}
