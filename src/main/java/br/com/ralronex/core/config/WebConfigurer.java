/*
 * Registers java.time formatters on Spring MVC's formatter registry, so that request parameters
 * and path variables bound to date and time types are parsed with the ISO patterns rather than
 * locale-dependent styles.
 */
package br.com.ralronex.core.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Request parameters of type java.time read in ISO format (2024-01-31, 2024-01-31T10:15:30).
 */
@Configuration
public class WebConfigurer implements WebMvcConfigurer {

    @Override
    public void addFormatters(FormatterRegistry registry) {
        DateTimeFormatterRegistrar registrar = new DateTimeFormatterRegistrar();
        // This must be set before registerFormatters, which builds the formatters from this flag.
        registrar.setUseIsoFormat(true);
        registrar.registerFormatters(registry);
    }
}
