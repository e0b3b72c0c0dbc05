package br.com.ralronex.contabilidade.client;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * Registers the Feign clients of the contabilidade API (tax types and realized revenue).
 */
@EnableFeignClients(
    clients = { TipoTributoFeignClient.class, RealizacaoReceitaTributosFeignClient.class },
    defaultConfiguration = ClientFeignConfiguration.class)
@EnableRalronexFeignClients
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableContabilidadeClient {

}
