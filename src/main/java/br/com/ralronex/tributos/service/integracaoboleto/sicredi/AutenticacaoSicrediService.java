/*
 * Obtains Sicredi OAuth access tokens for boleto and PIX operations. It first asks the DEFAULT
 * stored-token service for a valid token, and only calls the Sicredi token endpoint when none is
 * stored. Boleto requests send the x-api-key header and use either a stored refresh token or a
 * password grant, and the response is saved through the refresh-token service. PIX requests use a
 * client-credentials grant with Basic auth over a RestTemplate built from the caller's
 * certificate. Failures surface as RestException, carrying the server's error_description when the
 * error text is JSON that has one.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicredi;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoRefreshTokenService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * Gera o token de autenticação do Sicredi, podendo retornar token para Boleto ou PIX.
 *
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AutenticacaoSicrediService {

	/**
	 * Strategy lists: getTokenService and getRefreshTokenService each take the first entry whose
	 * accept("DEFAULT") is true, so list order decides when several accept.
	 */
	private final List<IntegracaoTokenService> integracaoTokenServices;
	private final List<IntegracaoRefreshTokenService> integracaoRefreshTokenServices;
	private final ParametroGeralService parametroGeralService;
	private final ObjectMapper mapper;
	
	private static final String URL_TOKEN = "/auth/openapi/token";
	/**
	 * Sent as the single scope form value in the PIX client-credentials request.
	 */
	private static final String SCOPE_TOKEN_PIX_FEBRABAM = "cob.write+cob.read+cobv.write+cobv.read+webhook.read+webhook.write"; 
	
	/**
	 * Método utilizado no módulo de Boletos.
	 */
	public String getAccessToken(String url, String beneficiario, String cooperativa, Convenio convenio) {
		
		IntegracaoTokenService tokenService = getTokenService();
		// Key under which tokens are looked up and saved; generateNewAccessToken repeats this
		// exact call, so the refresh token is read under the same key.
		Long idConvenio = Convenio.idSeCredencialPropria(convenio, ParametroGeralEnum.BOLETO_SICREDI_TOKEN);
		
		Optional<String> accessToken = tokenService.getAccessToken(Banco.CODIGO_SICREDI, IntegracaoTokenOperation.BOLETO, 
				Optional.empty(), idConvenio);
		
		if (accessToken.isPresent()) {
			return accessToken.get();
		}else {
			// Resolved before the HTTP call, so a missing DEFAULT service fails with
			// EloValidationException before any request is sent.
			IntegracaoRefreshTokenService refreshTokenService = getRefreshTokenService();
			
			JsonNode response = generateNewAccessToken(url, beneficiario, cooperativa, convenio);
			return refreshTokenService.saveIntegracaoWithRefreshToken(Banco.CODIGO_SICREDI, IntegracaoTokenOperation.BOLETO, response, 
					Optional.empty(), idConvenio);
		}
	}
	
	private IntegracaoRefreshTokenService getRefreshTokenService() {
		// When no strategy accepts "DEFAULT", an EloValidationException is thrown rather than an
		// empty result.
		return integracaoRefreshTokenServices.stream()
				.filter(s -> s.accept("DEFAULT"))
				.findFirst().orElseThrow(() -> new EloValidationException("Não encontrado service para lidar com o tipo de token DEFAULT"));
	}

	private IntegracaoTokenService getTokenService() {
		return integracaoTokenServices.stream()
				.filter(s -> s.accept("DEFAULT"))
				.findFirst().orElseThrow(() -> new EloValidationException("Não encontrado service para lidar com o tipo de token DEFAULT"));
	}
	
	/**
	 * Returns the raw token JSON without persisting it; getAccessToken does the saving. url must
	 * be non-null, and beneficiario and cooperativa are only needed in the password branch.
	 */
	public JsonNode generateNewAccessToken(String url, String beneficiario, String cooperativa, Convenio convenio) {
		IntegracaoRefreshTokenService refreshTokenService = getRefreshTokenService();
		
		Long idConvenio = Convenio.idSeCredencialPropria(convenio, ParametroGeralEnum.BOLETO_SICREDI_TOKEN);
		var refresh_token = refreshTokenService.getRefreshToken(Banco.CODIGO_SICREDI, IntegracaoTokenOperation.BOLETO, 
				Optional.empty(), idConvenio);
		
		String urlToken = url.concat(URL_TOKEN);
		// The BOLETO_SICREDI_TOKEN parameter is sent as the x-api-key header, while the access
		// code is the password-grant secret.
		String acessToken = this.parametroGeralService.getParamValueAsString(convenio, ParametroGeralEnum.BOLETO_SICREDI_TOKEN, 
				ModuloEnum.MODULO_TRIBUTARIO.getValue());
		String codigoAcesso = this.parametroGeralService.getParamValueAsString(convenio, ParametroGeralEnum.BOLETO_CODIGO_ACESSO_SICREDI, 
				ModuloEnum.MODULO_TRIBUTARIO.getValue());
		
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		headers.add("x-api-key", acessToken);
		headers.add("context", "COBRANCA");
		
		MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
		body.add("scope", "cobranca");
		
		// A stored refresh token selects the refresh grant; otherwise the username is beneficiary
		// followed by cooperative, e.g. "12345" and "0101" give "123450101".
		if(refresh_token.isPresent() ) {
			body.add("grant_type", "refresh_token");
			body.add("refresh_token", refresh_token.get());
		} else {
			body.add("grant_type", "password");
			body.add("username", beneficiario.concat(cooperativa));
			body.add("password", codigoAcesso);
		}
		
		HttpEntity<MultiValueMap<String, String>> httpEntity = 
				new HttpEntity<MultiValueMap<String, String>>(body, headers);
		
		ResponseEntity<JsonNode> response;
		try {
			// Uses the shared static RestTemplate, unlike the PIX flow, which builds one per call.
			response = RestTemplateUtils.restTemplate.exchange(urlToken, HttpMethod.POST, 
					httpEntity, JsonNode.class);
		} catch (RestException e) {
			// The exception message is parsed as the response JSON; if it is not JSON,
			// converteErroResposta throws a RuntimeException that replaces this RestException.
			var jsonNode = this.converteErroResposta(e.getMessage());
			
			if(jsonNode.has("error_description")) {
				throw new RestException(e.getStatus(), jsonNode.get("error_description").asText(), e);
			}
			
			// Without error_description, the original exception and status propagate unchanged.
			throw e;
			
		} catch (Exception ex) {
			throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
		}
		
		JsonNode jsonNode = response.getBody();
		
		// A successful HTTP reply whose body lacks access_token is still turned into a 400
		// RestException.
		if(Objects.isNull(jsonNode) || !jsonNode.has("access_token")) {
			throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token.");					
		}
		
		return jsonNode;
	}

	/**
	 * PIX path: the key comes from the credential-or-certificate check on PIX_SICREDI_CLIENT_ID,
	 * and the result is saved with saveIntegracaoToken, so no refresh token is read or stored.
	 */
	public String getAccessTokenWithCertificate(byte[] certificado, String senhaCertificado, String nomeArquivoCertificado, 
			Convenio convenio) {
		IntegracaoTokenService tokenService = getTokenService();
		Long idConvenio = Convenio.idSeCredencialOuCertificadoProprio(convenio, ParametroGeralEnum.PIX_SICREDI_CLIENT_ID);
		
		Optional<String> accessToken = tokenService.getAccessToken(Banco.CODIGO_SICREDI, IntegracaoTokenOperation.PIX, 
				Optional.empty(), idConvenio);
		
		if (accessToken.isPresent()) {
			return accessToken.get();
		}
		
		JsonNode response = this.generateNewAccessTokenWithCertificate(certificado, senhaCertificado, nomeArquivoCertificado, 
				convenio);
		
		return tokenService.saveIntegracaoToken(Banco.CODIGO_SICREDI, IntegracaoTokenOperation.PIX, response, Optional.empty(), 
				idConvenio);
	}

	private JsonNode generateNewAccessTokenWithCertificate(byte[] certificado, String senhaCertificado, 
			String nomeArquivoCertificado, Convenio convenio) {
		// The base URL is read without the convenio, while the client id and secret are read per
		// convenio.
		String urlParametro = this.parametroGeralService.getParamValueAsString(ParametroGeralEnum.PIX_SICREDI_URL, 
				ModuloEnum.MODULO_TRIBUTARIO.getValue());
		
		if (urlParametro != null && urlParametro.endsWith("/")) {
			urlParametro = urlParametro.substring(0, urlParametro.length() - 1);
		}
		
		var urlToken = String.format("%s/oauth/token", urlParametro);
		
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		headers.set(HttpHeaders.AUTHORIZATION, String.format("Basic %s", this.getAuthBase64(convenio)));
		
		MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
		body.add("grant_type", "client_credentials");
		body.add("scope", AutenticacaoSicrediService.SCOPE_TOKEN_PIX_FEBRABAM);
		
		HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(body, headers);
		
		try {
			// Built inside the try block, so certificate or keystore errors are wrapped as 500
			// RestException.
			RestTemplate restTemplate = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeArquivoCertificado);
			ResponseEntity<JsonNode> response = restTemplate.exchange(urlToken, HttpMethod.POST, httpEntity, JsonNode.class);
			JsonNode jsonNode = response.getBody();
			
			if (Objects.isNull(jsonNode) || !jsonNode.has("access_token")) {
				throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível localizar o token de autenticação do Sicredi.");					
			}
			
			return jsonNode;
		} catch(RestException e) {
			throw e;
		} catch(Exception ex) {	
			throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Retorna os dados do usuário e senha (também chamados de client_id e client_secret),
	 * em forma de string, separados por dois pontos (:) e convertido em Base64
	 */
	private String getAuthBase64(Convenio convenio) {
		String clientId = this.parametroGeralService.getParamValueAsString(convenio, ParametroGeralEnum.PIX_SICREDI_CLIENT_ID,
				ModuloEnum.MODULO_TRIBUTARIO.getValue());
		String clientSecret = this.parametroGeralService.getParamValueAsString(convenio, ParametroGeralEnum.PIX_SICREDI_CLIENT_SECRET, 
				ModuloEnum.MODULO_TRIBUTARIO.getValue());
		
		// Joined as "id:secret" using default-charset bytes; a null parameter becomes the text
		// "null" through string concatenation.
		return Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes());
	}
	
	/**
	 * Turns an error text into JSON; a parse failure is logged and rethrown as an unchecked
	 * RuntimeException.
	 */
	private JsonNode converteErroResposta(String json) {
		try {
			return mapper.readValue(json, JsonNode.class);
		} catch (JsonProcessingException e) {
			log.error("Erro ao ler o json do retorno com erro. " + json, e);
			throw new RuntimeException("Erro ao ler o json do retorno com erro. " + json);
		}
	}
}
