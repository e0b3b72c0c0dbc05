package br.com.ralronex.core.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * Spring MVC of the REST API, as Spring Boot configures it (no {@link EnableWebMvc}, which would
 * switch Boot's configuration off).
 */
@Configuration
public class WebConfiguration {
}
