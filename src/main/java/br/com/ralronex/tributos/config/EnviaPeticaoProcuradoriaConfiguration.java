/*
 * Turns on the client that @EnableProcuradoriaClient brings in, whenever the onpremise profile is
 * not active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.procuradoria.client.EnableProcuradoriaClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableProcuradoriaClient
@Profile("!onpremise")
public class EnviaPeticaoProcuradoriaConfiguration {

}
