package br.com.ralronex.processodigital.client;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 *
 * Enables feign client to process
 *
 */
@EnableFeignClients(
    basePackages = "br.com.ralronex.processodigital.client.feign",
    defaultConfiguration = ClientFeignConfiguration.class)
@EnableRalronexFeignClients
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ProcessoDigitalClientEnable {

}
