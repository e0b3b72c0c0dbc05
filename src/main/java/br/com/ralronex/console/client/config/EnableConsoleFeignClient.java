/*
 * Meta-annotation that, placed on a Spring configuration class, turns on Feign client scanning in
 * the console feign package with ClientFeignConfiguration as the default configuration for every
 * client found.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@EnableRalronexFeignClients
@EnableFeignClients(
        basePackages = "br.com.ralronex.console.client.feign",
        defaultConfiguration = ClientFeignConfiguration.class
)
public @interface EnableConsoleFeignClient {
}
