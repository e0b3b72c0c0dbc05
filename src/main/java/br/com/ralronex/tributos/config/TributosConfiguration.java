/*
 * Central application setup. It imports the core database, Hibernate, Liquibase, validation,
 * password, user-details, web, client, gateway and query-extraction configurations together with
 * the local CacheConfiguration. It then binds two property classes and declares the application's
 * primary ConversionService. Imported classes are registered as configuration regardless of where
 * their packages sit.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.core.client.ClientConfiguration;
import br.com.ralronex.core.config.DBConfigConfiguration;
import br.com.ralronex.core.config.RalronexProperties;
import br.com.ralronex.core.config.HibernateConfiguration;
import br.com.ralronex.core.config.LiquibaseConfiguration;
import br.com.ralronex.core.config.ValidationConfiguration;
import br.com.ralronex.core.config.WebConfiguration;
import br.com.ralronex.core.config.WebConfigurer;
import br.com.ralronex.core.resource.support.InfoAppContributor;
import br.com.ralronex.core.security.PasswordEncoderConfiguration;
import br.com.ralronex.core.security.UserDetailsServiceConfiguration;
import br.com.ralronex.gateway.client.config.GatewayConfiguration;
import br.com.ralronex.prestacao.query.config.ExtractQueryConfiguration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.convert.ConversionService;
import org.springframework.format.support.DefaultFormattingConversionService;

/**
 * Pulls in the shared core configurations and CacheConfiguration. The component scan below adds
 * the beans of br.com.ralronex.core.
 */
@Import({DBConfigConfiguration.class,
        HibernateConfiguration.class,
        LiquibaseConfiguration.class,
        ValidationConfiguration.class,
        PasswordEncoderConfiguration.class,
        WebConfigurer.class,
        UserDetailsServiceConfiguration.class,
        ClientConfiguration.class,
        InfoAppContributor.class,
        WebConfiguration.class,
        CacheConfiguration.class,
        GatewayConfiguration.class,
        ExtractQueryConfiguration.class
})
@EnableConfigurationProperties({
        // Binding TributosProperties makes it injectable, for example into PessoaServiceImpl in
        // TributosDefaultConfiguration.
        TributosProperties.class,
        RalronexProperties.class
})
@ComponentScan("br.com.ralronex.core")
@Configuration
public class TributosConfiguration {
	
	// If another ConversionService bean exists, such as one from the web MVC setup, injection by
	// type picks this one instead of failing on ambiguity.
	@Primary
	@Bean
	public ConversionService conversionService(){
	    // DefaultFormattingConversionService starts with Spring's default converters and
	    // formatters, including number and date formatting, already registered.
	    return new DefaultFormattingConversionService();    
	}
}
