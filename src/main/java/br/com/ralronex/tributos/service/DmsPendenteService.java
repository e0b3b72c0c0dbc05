/*
 * Reports whether the pending-DMS check is enabled and asks an external ISS service which tax
 * periods (competências) a registration still has pending. The check counts as enabled only when
 * the principal entity has text in both the OXY_AMBIENTE and ISS_PATH parameters of the tax
 * module. listarCompetenciasPendentes builds the request URL, runs a raw GET, reads the body as
 * UTF-8 and turns a non-2xx status into a RestException carrying the JSON "message" field.
 * possuiDmsPendente reduces the list to a yes/no answer. It treats the "not accredited" message as
 * "no obligation" and wraps every other REST error in an EloValidationException.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.ParametroEntidade;
import br.com.ralronex.tributos.dto.DmsCompetenciaDTO;
import br.com.ralronex.tributos.dto.DmsPendenteIssResponseDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.ParametroEntidadeRepository;
import br.com.ralronex.tributos.util.AmbienteUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
@Slf4j
public class DmsPendenteService {

  /**
   * Appended to the ISS base URL from AmbienteUtils to form the endpoint queried by
   * listarCompetenciasPendentes.
   */
  private static final String ISS_COMPETENCIAS_PATH = "/iss-admin-api/dms-nao-entregue/listar-competencias";
  private static final String PARAM_OXY_AMBIENTE = "OXY_AMBIENTE";
  private static final String PARAM_ISS_PATH = "ISS_PATH";
  /**
   * Must match the ISS error text exactly, because isErroNegocioIss compares with equals; any
   * change in wording on either side turns this case into a hard error.
   */
  private static final String MENSAGEM_CADASTRO_NAO_CREDENCIADO_DMS_ISS = "Não foi possível encontrar a data de credenciamento da empresa.";

  /**
   * Only its request factory is used, so the template's own error handler never runs and the
   * status code is checked by hand below.
   */
  private final RestTemplate gatewayRestTemplate;
  private final ConfigurableEnvironment environment;
  private final ObjectMapper objectMapper;
  private final EntidadeRepository entidadeRepository;
  private final ParametroEntidadeRepository parametroEntidadeRepository;

  public DmsPendenteService(
      @Qualifier("GatewayRestTemplate") RestTemplate gatewayRestTemplate,
      ConfigurableEnvironment environment,
      ObjectMapper objectMapper,
      EntidadeRepository entidadeRepository,
      ParametroEntidadeRepository parametroEntidadeRepository) {
    this.gatewayRestTemplate = gatewayRestTemplate;
    this.environment = environment;
    this.objectMapper = objectMapper;
    this.entidadeRepository = entidadeRepository;
    this.parametroEntidadeRepository = parametroEntidadeRepository;
  }

  public boolean isDmsPendenteHabilitado() {
    var entidadeId = entidadeRepository.findByEntidadeprincipal().getId();
    // The check uses short-circuit evaluation, so ISS_PATH is not looked up when OXY_AMBIENTE is
    // empty.
    return isOxyAmbienteConfigurado(entidadeId) && isIssPathConfigurado(entidadeId);
  }

  private boolean isOxyAmbienteConfigurado(Long entidadeId) {
    return isValorPreenchido(findParametro(entidadeId, PARAM_OXY_AMBIENTE));
  }

  private boolean isIssPathConfigurado(Long entidadeId) {
    return isValorPreenchido(findParametro(entidadeId, PARAM_ISS_PATH));
  }

  /**
   * Lookups are always scoped to the tax module; a null result counts as "not configured" in
   * isValorPreenchido.
   */
  private ParametroEntidade findParametro(Long entidadeId, String parametro) {
    return parametroEntidadeRepository.findByEntidadeAndModuloAndParametro(
        entidadeId,
        ModuloEnum.MODULO_TRIBUTARIO.getValue(),
        parametro);
  }

  private static boolean isValorPreenchido(ParametroEntidade parametro) {
    // hasText rejects null, empty and whitespace-only values, so a value of "  " is treated as
    // unset.
    return parametro != null && StringUtils.hasText(parametro.getValor());
  }

  public List<DmsCompetenciaDTO> listarCompetenciasPendentes(Integer tipoCadastro, Integer cadastroGeral) {
    URI uri = UriComponentsBuilder
        .fromHttpUrl(AmbienteUtils.getIssBaseUrl(environment) + ISS_COMPETENCIAS_PATH)
        .queryParam("tipoCadastro", tipoCadastro)
        .queryParam("cadastroGeral", cadastroGeral)
        .build()
        .toUri();

    // Try-with-resources closes the response on every path, including the thrown RestException.
    try (ClientHttpResponse response = gatewayRestTemplate.getRequestFactory()
        .createRequest(uri, HttpMethod.GET)
        .execute()) {

      // The body is read before the status check so that the error message can be pulled out of it
      // on failure.
      String body = new String(response.getBody().readAllBytes(), StandardCharsets.UTF_8);

      if (!response.getStatusCode().is2xxSuccessful()) {
          String mensagem = extrairMensagem(body);
          log.error("Erro ao consultar DMS pendente no Oxy ISS. URL: {} - Status: {} - Erro: {}",
              uri, response.getRawStatusCode(), mensagem);
          // The upstream status is kept in the exception; possuiDmsPendente uses it when logging.
          throw new RestException(response.getStatusCode(), mensagem);
      }

      // A JSON body of null, or a null competencias field, both end up as an empty list instead of
      // null.
      return Optional.ofNullable(objectMapper.readValue(body,
          DmsPendenteIssResponseDTO.class))
          .map(DmsPendenteIssResponseDTO::getCompetencias)
          .orElse(Collections.emptyList());
    } catch (IOException e) {
      // This covers connection failures, body reading and JSON parsing errors (Jackson rejects an
      // empty body here). It is rethrown unchecked, and possuiDmsPendente does not catch it.
      log.error("Erro de IO ao consultar DMS pendente no Oxy ISS. URL: {} - Erro: {}",
          uri, e.getMessage(), e);
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Returns true if any period has the provider or taker flag set to TRUE; null flags count as not
   * pending, and an empty list gives false.
   */
  public boolean possuiDmsPendente(Integer tipoCadastro, Integer cadastroGeral) {
    try {
      return listarCompetenciasPendentes(tipoCadastro, cadastroGeral).stream()
          .anyMatch(dto -> Boolean.TRUE.equals(dto.getNfPrestadorPendente()) ||
              Boolean.TRUE.equals(dto.getNfTomadorPendente()));
    } catch (RestException e) {
      // Contribuinte não credenciado no ISS não é tratado como erro
      if (isErroNegocioIss(e)) {
        log.warn("Contribuinte sem obrigação DMS no ISS. tipoCadastro: {} cadastroGeral: {} - Status: {} - Erro: {}",
            tipoCadastro, cadastroGeral, e.getStatus(), e.getMessage());
        // A contributor that is not accredited with ISS has no DMS obligation, so it passes the
        // check instead of failing.
        return false;
      }
      log.error("Erro ao consultar lista de DMS pendentes. Erro: {}", e.getMessage());
      // The upstream message is appended, for example "Erro ao consultar lista de DMS pendentes.
      // <message>".
      throw new EloValidationException(String.format("Erro ao consultar lista de DMS pendentes. %s", e.getMessage()));
    }
  }

  private static boolean isErroNegocioIss(RestException e) {
    // This null check avoids a NullPointerException when RestException has no message.
    return e.getMessage() != null
        && e.getMessage().equals(MENSAGEM_CADASTRO_NAO_CREDENCIADO_DMS_ISS);
  }

  /**
   * Falls back to a generic text when the body is not JSON, is an array or lacks a "message"
   * field; parsing errors are logged, not propagated.
   */
  private String extrairMensagem(String responseBody) {
    try {
      JsonNode json = objectMapper.readTree(responseBody);
      JsonNode messageNode = json.get("message");
      return messageNode != null ? messageNode.asText() : "Erro na busca por DMS pendente";
    } catch (Exception e) {
      log.warn("Não foi possível extrair mensagem do body: {}. Erro: {}", responseBody, e.getMessage());
      return "Erro na busca por DMS pendente";
    }
  }
}
