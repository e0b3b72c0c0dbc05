/*
 * Enables the processo digital client through @ProcessoDigitalClientEnable whenever the onpremise
 * profile is not active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.processodigital.client.ProcessoDigitalClientEnable;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@ProcessoDigitalClientEnable
@Profile(Profiles.NOT_ON_PREMISE)
public class ProcessoDigitalClientConfiguration {
}
