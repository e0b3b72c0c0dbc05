/*
 * Provides an OAuth security scheme for Swagger whose grant types are worked out on each call to
 * getGrantTypes rather than stored. The choice depends on the active Spring profiles and the
 * Keycloak deployment returned by the resolver. Under "onpremise" it resolves a named deployment
 * and offers a password grant. Otherwise it uses the resolver's current deployment and offers a
 * client-credentials grant.
 */
package br.com.ralronex.tributos.config.swagger;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import java.util.ArrayList;
import java.util.List;

import org.keycloak.adapters.KeycloakDeployment;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Profiles;

import springfox.documentation.service.ClientCredentialsGrant;
import springfox.documentation.service.GrantType;
import springfox.documentation.service.OAuth;
import springfox.documentation.service.ResourceOwnerPasswordCredentialsGrant;

public class OAuthScheme extends OAuth {

	private final KeycloakResolver keycloakResolver;
	private final ConfigurableEnvironment environment;

	public OAuthScheme(String name, KeycloakResolver resolver, ConfigurableEnvironment environment) {
		// Empty scope and grant lists go to the superclass because getGrantTypes supplies the
		// grants itself.
		super(name, new ArrayList<>(), new ArrayList<>());
		keycloakResolver = resolver;
		this.environment = environment;
	}

	public List<GrantType> getGrantTypes() {

		GrantType grantType;

		// With the "onpremise" profile the fixed deployment id "OxyRalronex" is used with a
		// password grant. Otherwise the current deployment is used with a client-credentials
		// grant.
		if (environment.acceptsProfiles(Profiles.of("onpremise"))) {
			KeycloakDeployment keycloakDeployment = keycloakResolver.getKeycloakDeploymentById("OxyRalronex");
			final String tokenUrl = String.format("%s/realms/%s/protocol/openid-connect/token", "",
					keycloakDeployment.getRealm());
			grantType = new ResourceOwnerPasswordCredentialsGrant(tokenUrl);
		} else {
			KeycloakDeployment keycloakDeployment = keycloakResolver.getKeycloakDeployment();

			final String tokenUrl = String.format("%s/realms/%s/protocol/openid-connect/token",
					keycloakDeployment.getAuthServerBaseUrl(), keycloakDeployment.getRealm());

			grantType = new ClientCredentialsGrant(tokenUrl);
		}

		// Always exactly one grant type, in an unmodifiable list.
		return List.of(grantType);
	}
}
