/*
 * Turns on the client that @EnableAgendamentoClient brings in, whenever neither the onpremise nor
 * the test profile is active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.agendamento.EnableAgendamentoClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableAgendamentoClient
@Profile("!onpremise & !test")
public class AgendamentoClientConfiguration {

}
