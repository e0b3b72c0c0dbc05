/*
 * Enables the painel client through @EnablePainelClient whenever the onpremise profile is not
 * active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.client.painel.EnablePainelClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnablePainelClient
@Profile(Profiles.NOT_ON_PREMISE)
public class PainelClientConfiguration {
}
