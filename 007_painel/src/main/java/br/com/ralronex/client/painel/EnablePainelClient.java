/*
 * Placed on an application's configuration class, this annotation registers every Feign client
 * interface in the painel feign package, using ClientFeignConfiguration as their default setup. It
 * also applies EnableRalronexFeignClients and imports PainelBaseConfiguration, which brings in the
 * socket.io beans.
 */
package br.com.ralronex.client.painel;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.client.painel.config.PainelBaseConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@EnableFeignClients(value = "br.com.ralronex.client.painel.feign", defaultConfiguration = ClientFeignConfiguration.class)
@EnableRalronexFeignClients
@Import(PainelBaseConfiguration.class)
public @interface EnablePainelClient {
}
