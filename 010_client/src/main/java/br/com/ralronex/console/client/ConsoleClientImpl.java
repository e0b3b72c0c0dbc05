/*
 * Sends GET requests for client, module-config, user and role data to endpoints under a Keycloak
 * realm URL and returns the decoded JSON bodies. Each method builds its URI from baseUrl, attaches
 * the JSON-only entity from buildHeaders and calls the injected RestTemplate. The two final
 * fields, set once in the constructor, are the only shared state. Only
 * findModuloConfigByTenantAndModulo handles HTTP errors. In every other method a failed call
 * propagates the RestTemplate exception, and a response without a body returns null.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.utils.Page;
import br.com.ralronex.console.utils.Slice;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
public class ConsoleClientImpl implements ConsoleClient {

	/**
	 * Root that every request path is appended to. It must be an absolute http or https URL,
	 * because fromHttpUrl parses it and rejects anything else.
	 */
	private final String baseUrl;
	private final RestTemplate restTemplate;

	public ConsoleClientImpl(String keycloakUrl, String realm, RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
		// keycloakUrl is used exactly as given, so "K" with realm "r" gives "K/realms/r", and a
		// trailing slash on keycloakUrl would carry into the result.
		baseUrl = String.format("%s/realms/%s", keycloakUrl, realm);
	}

	@Override
	public ClienteDTO findClienteById(UUID clienteId) {
		// buildAndExpand puts the id into the {id} placeholder and encodes it. clienteId must be
		// non-null because toString is called on it.
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/cliente/{id}")
				.buildAndExpand(clienteId.toString())
				.toUri();

		return this.restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ClienteDTO.class).getBody();
	}

	@Override
	public ClienteDTO findClienteByTenant(String tenant) {
		// Unlike the other methods, the tenant is formatted straight into a String URL, and the
		// String overload of exchange then processes it as a URI template.
		final String url = String.format("%s/cliente/por-tenant/%s", baseUrl, tenant);

		return this.restTemplate.exchange(url, HttpMethod.GET, buildHeaders(), ClienteDTO.class).getBody();
	}

	@Override
	public List<ModuloConfigDTO> findModulosByCliente(UUID clienteId) {
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/cliente/{id}/modulo-config")
				.buildAndExpand(clienteId.toString())
				.toUri();

		// The anonymous ParameterizedTypeReference keeps the List element type at runtime, so the
		// JSON array is read as ModuloConfigDTO items rather than generic maps.
		return this.restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), new ParameterizedTypeReference<List<ModuloConfigDTO>>() {
		}).getBody();
	}

	@Override
	public Optional<ModuloConfigDTO> findModuloConfigByTenantAndModulo(final String tenant, final Modulo modulo) {
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/cliente/por-tenant/{id}/modulo-config/{modulo}")
				.buildAndExpand(tenant, modulo.getCodigo())
				.toUri();
		// A 2xx response with no body also ends up as Optional.empty() through ofNullable.
		try {
			ResponseEntity<ModuloConfigDTO> response = this.restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ModuloConfigDTO.class);
			return Optional.ofNullable(response.getBody());
		} catch (HttpClientErrorException ex) {
			// Every client error is logged, including the 404 and 400 responses that then become
			// an empty result. Other 4xx codes are rethrown, and 5xx responses are not caught here
			// at all.
			log.warn("Client error ao recuperar dados do tenant [{}:{}]. {}", tenant, modulo, ex.getMessage(), ex);
			switch (ex.getStatusCode()) {
				case NOT_FOUND:
				case BAD_REQUEST:
					return Optional.empty();
				default:
					throw ex;
			}
		}
	}

	@Override
	public ModuloConfigDTO findModuloConfigByTenantModuloAndUser(final String tenant, final Modulo modulo, final String idUsuario) {
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/cliente/por-tenant/{id}/modulo-config/{modulo}/usuario/{idUsuario}")
				.buildAndExpand(tenant, modulo.getCodigo(), idUsuario)
				.toUri();

		return this.restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ModuloConfigDTO.class).getBody();
	}

	@Override
	public List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivo(Modulo modulo) {
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/cliente/ativos/modulo-config/{modulo}")
				.buildAndExpand(modulo.getCodigo())
				.toUri();

		return this.restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), new ParameterizedTypeReference<List<ModuloConfigDTO>>() {
		}).getBody();
	}

	@Override
	public RolesUsuarioDTO findAllRolesByUsuarioAndEntidadeAndModulo(final UUID idUsuario, final UUID idEntidade, final Modulo modulo) {
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/usuario/{id}/entidades/{entidadeId}/modulos/{modulo}/roles")
				.buildAndExpand(idUsuario, idEntidade, modulo)
				.toUri();

		return this.restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), RolesUsuarioDTO.class).getBody();
	}

	@Override
	public UsuarioDTO findUsuarioById(UUID idUsuario) {
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/usuario/{id}")
				.buildAndExpand(idUsuario)
				.toUri();

		return this.restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), UsuarioDTO.class)
				.getBody();
	}

	@Override
	public Page<UsuarioDTO> findAllUsuarios(String search, Long page, Long size, Boolean showDisable) {
		final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
		// When search is present, the "{search}" placeholder is filled by buildAndExpand below.
		// When search is null, the parameter is still added but with no value.
		queryParams.add("search", search == null ? null : "{search}");
		// page, size and showDisable must be non-null, since toString is called on each.
		queryParams.add("page", page.toString());
		queryParams.add("size", size.toString());
		queryParams.add("showDisable", showDisable.toString());

		// Calling encode() before buildAndExpand strictly encodes the expanded search text. For
		// example, "a&b" becomes "a%26b" instead of splitting into a second query parameter.
		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/usuario")
				.queryParams(queryParams)
				.encode()
				.buildAndExpand(search)
				.toUri();

		return this.restTemplate.exchange(uri, HttpMethod.GET,
						buildHeaders(), new ParameterizedTypeReference<Page<UsuarioDTO>>() {
						})
				.getBody();
	}

	@Override
	public Slice<UsuarioDTO> findByGroupAndEntidadeAndRole(String search, UUID entidadeId, String role, Modulo modulo, Long page,
																												 Long size) {
		final MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
		// This uses the same placeholder scheme as findAllUsuarios. entidadeId, modulo, page and
		// size must be non-null, while a null role is added as a parameter with no value.
		queryParams.add("search", search == null ? null : "{search}");
		queryParams.add("entidadeId", entidadeId.toString());
		queryParams.add("role", role);
		queryParams.add("modulo", modulo.toString());
		queryParams.add("page", page.toString());
		queryParams.add("size", size.toString());

		final URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
				.path("/usuario/usuarios-entidade-role")
				.queryParams(queryParams)
				.encode()
				.buildAndExpand(search)
				.toUri();

		return this.restTemplate.exchange(uri, HttpMethod.GET,
						buildHeaders(), new ParameterizedTypeReference<Slice<UsuarioDTO>>() {
						})
				.getBody();
	}

	/**
	 * Builds an entity with headers only and no body, declaring JSON for both Content-Type and
	 * Accept. The raw HttpEntity is returned as HttpEntity<T>, so one helper serves every exchange
	 * call.
	 */
	private <T> HttpEntity<T> buildHeaders() {
		final HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		return new HttpEntity(headers);
	}

}
