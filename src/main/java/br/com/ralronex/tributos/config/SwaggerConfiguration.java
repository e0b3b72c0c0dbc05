package br.com.ralronex.tributos.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.tributos.config.swagger.OAuthScheme;

import java.util.Collections;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Contact;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.SecurityConfiguration;
import springfox.documentation.swagger.web.SecurityConfigurationBuilder;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
@Log4j2
public class SwaggerConfiguration {

	@Bean
	public Docket productApi(KeycloakResolver keycloakResolver, ConfigurableEnvironment environment) {

		// The path filter is applied first, so the security context's any() selector only sees
		// paths already under /api/elogeo/.
		return new Docket(DocumentationType.SWAGGER_2).select()
				.apis(RequestHandlerSelectors.basePackage("br.com.ralronex.tributos"))
				.paths(PathSelectors.ant("/api/elogeo/**")).build().apiInfo(apiInfo())
				.securitySchemes(List.of(securityScheme(keycloakResolver, environment)))
				.securityContexts(List.of(securityContext()));
	}

	private ApiInfo apiInfo() {
		return new ApiInfo("Manual de Integração REST - EloGeo API",
				"End-points para integração dos sistemas Exemplo com sistemas de GEO Processamento.", "1.0", "",
				new Contact("Exemplo", "http://www.exemplo.example", "contato@exemplo.example"),
				"Apache License Version 2.0", "https://www.apache.org/licenses/LICENSE-2.0", Collections.emptyList());
	}

	/**
	 * References the "oauth2" scheme with an empty scope array, so every documented operation
	 * shows that scheme with no scopes.
	 */
	private SecurityContext securityContext() {
		return SecurityContext.builder()
				.securityReferences(List.of(new SecurityReference("oauth2", new AuthorizationScope[] {})))
				.forPaths(PathSelectors.any()).build();
	}

	/**
	 * The grant types are computed when Springfox calls getGrantTypes, not when the bean is
	 * created, so the profile and Keycloak deployment are read at documentation time.
	 */
	private SecurityScheme securityScheme(KeycloakResolver keycloakResolver, ConfigurableEnvironment environment) {
		return new OAuthScheme("oauth2", keycloakResolver, environment);
	}

	/**
	 * Realm and client id are fixed strings, and the space separator joins requested scopes into a
	 * single parameter.
	 */
	@Bean
	public SecurityConfiguration security(final KeycloakResolver keycloakResolver) {
		final String clientID = "tributos-frontend";
		return SecurityConfigurationBuilder.builder().realm("OxyRalronex").clientId(clientID).scopeSeparator(" ")
				.useBasicAuthenticationWithAccessCodeGrant(true).build();
	}
}
