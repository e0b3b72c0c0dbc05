/*
 * Calls the CIB UI endpoints over HTTP to include (POST), alter (PUT) and query (GET). Each URL
 * joins the configured base URL to a path filled with the IBGE code, plus the CIB for alter and
 * query. All three calls go through executar, which fetches a bearer token per request, sends JSON
 * and runs the exchange inside the audit wrapper, passing the operation label and the parameters
 * to record. A 409 from the server comes back as CadurbUiJaExistenteException, and other
 * RestExceptions are rethrown with the same status.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.dto.integracaocib.CadurbUiCibPayload;
import br.com.ralronex.tributos.dto.integracaocib.CadurbUiCibResponse;
import br.com.ralronex.tributos.util.auditoria.AuditoriaUtils;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@RequiredArgsConstructor
public class CadurbClient {

	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String BEARER = "Bearer %s";

	/**
	 * The IBGE code fills the first placeholder and the CIB fills the second, so code 1234567 and
	 * CIB 99 give /api/v1/1234567/ui/99 after the base URL.
	 */
	private static final String PATH_UI = "/api/v1/%s/ui";
	private static final String PATH_UI_CIB = "/api/v1/%s/ui/%s";

	private static final String OPERACAO_INCLUIR = "Inclusão UI CIB";
	private static final String OPERACAO_ALTERAR = "Alteração UI CIB";
	private static final String OPERACAO_CONSULTAR = "Consulta UI CIB";

	private final CibConvenioConfig cibConvenioConfig;
	private final CibTokenAccessService cibTokenAccessService;
	private final RestTemplate restTemplate;
	private final ServicoExternoAuditoriaWrapper auditoriaWrapper;

	public CadurbUiCibResponse incluir(CadurbUiCibPayload payload) {
		String url = cibConvenioConfig.getBaseUrl() + String.format(PATH_UI, cibConvenioConfig.getCodigoIbge());
		return executar(url, HttpMethod.POST, payload, OPERACAO_INCLUIR, payload);
	}

	public CadurbUiCibResponse alterar(String cib, CadurbUiCibPayload payload) {
		String url = cibConvenioConfig.getBaseUrl()
				+ String.format(PATH_UI_CIB, cibConvenioConfig.getCodigoIbge(), cib);
		return executar(url, HttpMethod.PUT, payload, OPERACAO_ALTERAR, payload);
	}

	public CadurbUiCibResponse consultar(String cib) {
		String url = cibConvenioConfig.getBaseUrl()
				+ String.format(PATH_UI_CIB, cibConvenioConfig.getCodigoIbge(), cib);
		// GET sends no body, so the entity carries only headers, and the CIB itself is what the
		// audit records as parameters.
		return executar(url, HttpMethod.GET, null, OPERACAO_CONSULTAR, cib);
	}

	private CadurbUiCibResponse executar(String url, HttpMethod method, CadurbUiCibPayload payload, String operacao,
			Object parametrosConsulta) {
		HttpHeaders headers = new HttpHeaders();
		// obterToken is called on every request, and this class keeps no token between calls.
		headers.set(HEADER_AUTHORIZATION, String.format(BEARER, cibTokenAccessService.obterToken()));
		headers.setContentType(MediaType.APPLICATION_JSON);

		HttpEntity<CadurbUiCibPayload> requestEntity = new HttpEntity<>(payload, headers);

		return auditoriaWrapper.executarComAuditoria(
				AuditoriaUtils.createSinterAuditoriaConfig(parametrosConsulta, operacao, url, method),
				() -> {
					try {
						return restTemplate
								.exchange(url, method, requestEntity, CadurbUiCibResponse.class)
								.getBody();
					} catch (RestException e) {
						// 409 indica que a UI já está cadastrada no CIB
						if (HttpStatus.CONFLICT.equals(e.getStatus())) {
							throw new CadurbUiJaExistenteException(e.getMessage(), e);
						}
						// Any other status is rethrown as a new RestException with the same status
						// and message, and the original exception as its cause.
						throw new RestException(e.getStatus(), e.getMessage(), e);
					}
				});
	}
}
