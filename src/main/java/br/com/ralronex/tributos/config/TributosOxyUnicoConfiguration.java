/*
 * Registers only the ArquivoStorageFeignClient interface as a Feign client, using
 * ClientFeignConfiguration as its default configuration. No profile or property condition applies.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableFeignClients(
    clients = ArquivoStorageFeignClient.class,
    defaultConfiguration = ClientFeignConfiguration.class
)
public class TributosOxyUnicoConfiguration {

}
