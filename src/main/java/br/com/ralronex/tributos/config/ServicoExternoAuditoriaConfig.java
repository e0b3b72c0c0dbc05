/*
 * Applies @EnableAuditoriaServicoExterno with its default attributes, with no profile or property
 * condition.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.audit.annotation.EnableAuditoriaServicoExterno;

import org.springframework.context.annotation.Configuration;

@Configuration
@EnableAuditoriaServicoExterno()
public class ServicoExternoAuditoriaConfig {}
