/*
 * Requests a generic report from the Aise web service as raw bytes. imprimirRelatorioGenerico logs
 * in, puts the session token in the uid query parameter, POSTs the DTO as a JSON entity and
 * returns the response body. toJson serializes the same DTO only so it can be logged. Any failure
 * on the way is rethrown as RelatorioGenericoException with BAD_REQUEST.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.exception.RelatorioGenericoException;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AiseRelatorioServiceRest implements AiseRelatorioService {
	private static final Logger LOGGER = LoggerFactory.getLogger(AiseRelatorioServiceRest.class);

	private final AiseLoginServiceRest aiseLoginServiceRest;
	private final RestTemplate restTemplate;
	private final TributosProperties tributosProperties;
	private final ObjectMapper objectMapper;

	public AiseRelatorioServiceRest(AiseLoginServiceRest aiseLoginServiceRest, final RestTemplate restTemplate,
			final TributosProperties tributosProperties, final ObjectMapper objectMapper) {
		this.aiseLoginServiceRest = aiseLoginServiceRest;
		this.restTemplate = restTemplate;
		this.tributosProperties = tributosProperties;
		this.objectMapper = objectMapper;
	}

	/**
	 * Turns a serialization failure into RelatorioGenericoException with BAD_REQUEST; its only
	 * caller catches that exception and wraps it once more.
	 */
	private String toJson(Object object) {
		try {
			return objectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new RelatorioGenericoException(HttpStatus.BAD_REQUEST,
					"Erro ao gerar relatório genérico", e);
		}
	}

	@Override
	public byte[] imprimirRelatorioGenerico(ImprimirRelatorioDTO relatorioDTO) {
		try {
			LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
			// String.format inserts the token as is, without URL encoding, after the configured
			// wsBaseUrl.
			final String url = String.format("%s/imprimirrelatoriogenerico?uid=%s",
					tributosProperties.getAise().getWsBaseUrl(), loginResposta.getIdToken());

			// This JSON is used only for the log line below; the request body is built separately
			// from the DTO by HttpEntityFactory.
			String parametros = toJson(relatorioDTO);

			// the logged url leaves out the session token
			LOGGER.info(String.format("Gerando Relatório Genérico...%nParâmetros: %s%nUrl: %s", parametros,
					tributosProperties.getAise().getWsBaseUrl() + "/imprimirrelatoriogenerico"));
			ResponseEntity<byte[]> response = restTemplate.exchange(url, HttpMethod.POST,
					HttpEntityFactory.createJsonHttpEntity(relatorioDTO), byte[].class);
			// Null when the service answers without a body.
			return response.getBody();
		} catch (Exception ex) {
			LOGGER.error("Erro na geração de relatório genérico", ex);
			// Every exception here becomes a new RelatorioGenericoException carrying the original
			// message and cause. That includes the one from toJson and those from the login or the
			// exchange.
			throw new RelatorioGenericoException(HttpStatus.BAD_REQUEST, ex.getMessage(), ex);
		}
	}
}
