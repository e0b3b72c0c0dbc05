/*
 * Turns on the client that @EnableContabilidadeClient brings in, whenever neither the onpremise
 * nor the test profile is active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.contabilidade.client.EnableContabilidadeClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableContabilidadeClient
@Profile("!onpremise & !test")
public class ContabilidadeClientConfiguration {

}
