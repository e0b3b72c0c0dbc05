package br.com.ralronex.prestacao.query.config;

import org.springframework.context.annotation.Configuration;

/**
 * Configuration of the prestação de contas query extraction, imported by TributosConfiguration.
 * This program uses none of its beans, so it declares none.
 */
@Configuration
public class ExtractQueryConfiguration {
}
