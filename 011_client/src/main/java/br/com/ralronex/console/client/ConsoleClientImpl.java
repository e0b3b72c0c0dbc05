/*
 * Reads client, module-config and user data over HTTP GET with a caller-supplied RestTemplate.
 * Every URL hangs under a base of the form keycloakUrl/realms/realm, fixed in the constructor.
 * Each method builds its path, usually through UriComponentsBuilder, and sends it with the JSON
 * headers from buildHeaders. It then returns the deserialized body directly. The only state is the
 * immutable base URL and template, so one instance can serve many calls.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.utils.Page;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ConsoleClientImpl implements ConsoleClient {

	/**
	 * Derived once from the constructor arguments, e.g. keycloakUrl "base" and realm "r" give
	 * "base/realms/r". A trailing slash on keycloakUrl would produce a double slash.
	 */
	private final String baseUrl;
	private final RestTemplate restTemplate;

	/**
	 * The RestTemplate is used as given, so any interceptors, authentication or error handlers
	 * configured on it apply to every request here.
	 */
	public ConsoleClientImpl(String keycloakUrl, String realm, RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
		this.baseUrl = String.format("%s/realms/%s", keycloakUrl, realm);
	}

	@Override
	public ClienteDTO findClienteById(UUID clienteId) {
		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/cliente/{id}")
				.buildAndExpand(clienteId.toString())
				.toUri();

		// getBody() returns null when the response carries no body, so callers must handle null as
		// well as the HTTP exceptions RestTemplate raises.
		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ClienteDTO.class).getBody();
	}

	@Override
	public ClienteDTO findClienteByTenant(String tenant) {
		// Unlike the other methods, this formats a plain string. The String overload of exchange
		// then treats it as a URI template, with no variables to expand.
		String url = String.format("%s/cliente/por-tenant/%s", baseUrl, tenant);
		return restTemplate.exchange(url, HttpMethod.GET, buildHeaders(), ClienteDTO.class).getBody();
	}

	@Override
	public List<ModuloConfigDTO> findModulosByCliente(UUID clienteId) {
		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/cliente/{id}/modulo-config")
				.buildAndExpand(clienteId.toString())
				.toUri();

		// The anonymous ParameterizedTypeReference subclass keeps the List<ModuloConfigDTO>
		// element type at runtime, so the JSON array is mapped to DTOs rather than generic maps.
		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), new ParameterizedTypeReference<List<ModuloConfigDTO>>() {})
				.getBody();
	}

	@Override
	public ModuloConfigDTO findModuloConfigByTenantAndModulo(String tenant, Modulo modulo) {
		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/cliente/por-tenant/{id}/modulo-config/{modulo}")
				.buildAndExpand(tenant, modulo.getCodigo())
				.toUri();

		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ModuloConfigDTO.class).getBody();
	}

	@Override
	public ModuloConfigDTO findModuloConfigByTenantModuloAndUser(String tenant, Modulo modulo, String idUsuario) {
		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/cliente/por-tenant/{id}/modulo-config/{modulo}/usuario/{idUsuario}")
				.buildAndExpand(tenant, modulo.getCodigo(), idUsuario)
				.toUri();

		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), ModuloConfigDTO.class).getBody();
	}

	@Override
	public List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivo(Modulo modulo) {
		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/cliente/ativos/modulo-config/{modulo}")
				.buildAndExpand(modulo.getCodigo())
				.toUri();

		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), new ParameterizedTypeReference<List<ModuloConfigDTO>>() {})
				.getBody();
	}

	@Override
	public RolesUsuarioDTO findAllRolesByUsuarioAndEntidadeAndModulo(UUID idUsuario, UUID idEntidade, Modulo modulo) {
		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/usuario/{id}/entidades/{entidadeId}/modulos/{modulo}/roles")
				.buildAndExpand(idUsuario, idEntidade, modulo)
				.toUri();

		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), RolesUsuarioDTO.class).getBody();
	}

	@Override
	public UsuarioDTO findUsuarioById(UUID idUsuario) {
		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/usuario/{id}")
				.buildAndExpand(idUsuario)
				.toUri();

		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), UsuarioDTO.class).getBody();
	}

	@Override
	public Page<UsuarioDTO> findAllUsuarios(String search, Long page, Long size, Boolean showDisable) {
		// page, size and showDisable are converted with toString(), so a null in any of them
		// throws NullPointerException. search is expanded as a URI variable and fully encoded.
		MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
		// A null search adds the name with no value, so the query reads "search&page=...".
		// Otherwise the placeholder is filled by buildAndExpand below.
		queryParams.add("search", search == null ? null : "{search}");
		queryParams.add("page", page.toString());
		queryParams.add("size", size.toString());
		queryParams.add("showDisable", showDisable.toString());

		URI uri = UriComponentsBuilder
				.fromHttpUrl(baseUrl)
				.path("/usuario")
				.queryParams(queryParams)
				.encode()
				.buildAndExpand(search)
				.toUri();

		return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), new ParameterizedTypeReference<Page<UsuarioDTO>>() {})
				.getBody();
	}

	/**
	 * Builds a body-less entity carrying only the JSON Content-Type and Accept headers. T is
	 * inferred at each call site, and a new instance is created per request.
	 */
	private <T> HttpEntity<T> buildHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		return new HttpEntity<>(headers);
	}
}
