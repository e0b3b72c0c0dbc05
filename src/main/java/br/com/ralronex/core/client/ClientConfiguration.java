package br.com.ralronex.core.client;

import org.springframework.context.annotation.Configuration;

/**
 * Clients of the other services. They are registered by the libraries' own @Enable... annotations,
 * which the application puts on its configuration classes.
 */
@Configuration
public class ClientConfiguration {
}
