/*
 * Enables the repository client through @EnableRepositoryClient whenever the onpremise profile is
 * not active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.repository.EnableRepositoryClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableRepositoryClient
@Profile(Profiles.NOT_ON_PREMISE)
public class RepositoryClientConfiguration {
}
