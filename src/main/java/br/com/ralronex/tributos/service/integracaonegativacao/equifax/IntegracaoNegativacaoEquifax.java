/*
 * Sends inclusion and exclusion requests for a Negativacao to Equifax as JSON POSTs and records
 * each exchange in an IntegracaoNegativacaoLog. registrar and excluirRegistro follow the same
 * steps. They create a typed log with getLog, read the URL from the agreement, build Basic-auth
 * headers with getHeaders and build the request DTO for the operation. They then call
 * excuteRequest, which runs the HTTP call through the audit wrapper. The log and the response DTO
 * are shared with excuteRequest, which fills in error details on failure. The log is saved in a
 * finally block, and on success the protocol number is read from the Equifax reply.
 */
package br.com.ralronex.tributos.service.integracaonegativacao.equifax;

import static br.com.ralronex.tributos.enums.AmbienteIntegracaoEnum.PRODUCAO;
import static br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao.EXCLUSAO;
import static br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao.INCLUSAO;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.integracaonegativacao.IntegracaoNegativacaoLog;
import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.integracaonegativacao.IntegracaoNegativacaoResponseDTO;
import br.com.ralronex.tributos.dto.integracaonegativacao.equifax.NegativacaoRequestEquifaxDTO;
import br.com.ralronex.tributos.dto.integracaonegativacao.equifax.NegativacaoResponseEquifaxDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;
import br.com.ralronex.tributos.repository.integracaonegativacao.IntegracaoNegativacaoLogRepository;
import br.com.ralronex.tributos.service.exception.integracaonegativacao.IntegracaoNegativacaoException;
import br.com.ralronex.tributos.service.exception.integracaonegativacao.IntegracaoNegativacaoRestException;
import br.com.ralronex.tributos.service.integracaonegativacao.AbstractIntegracaoNegativacao;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;
import br.com.ralronex.tributos.util.auditoria.AuditoriaUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.web.client.RestTemplate;

/**
 * Spring bean that handles the EQUIFAX company; mapper and wrapper used below are the instances
 * passed up to the abstract base.
 */
@Service
@Slf4j
public class IntegracaoNegativacaoEquifax extends AbstractIntegracaoNegativacao {

  public IntegracaoNegativacaoEquifax(ObjectMapper mapper, ServicoExternoAuditoriaWrapper wrapper,
                                      NegativacaoService negativacaoService,
                                      IntegracaoNegativacaoLogRepository logRepository, PlatformTransactionManager transactionManager) {
    super(mapper, wrapper, negativacaoService, logRepository, transactionManager);
  }

  @Override
  public EmpresaNegativacao getEmpresaNegativacao() {
    return EmpresaNegativacao.EQUIFAX;
  }

  @Override
  public IntegracaoNegativacaoResponseDTO registrar(Negativacao negativacao) {

    IntegracaoNegativacaoResponseDTO responseDTO = new IntegracaoNegativacaoResponseDTO();
    JsonNode response = null;

    // The log is filled in step by step and saved in the finally below, so once the try starts, a
    // failed call still persists the URL, the request JSON and any error fields set by
    // excuteRequest.
    IntegracaoNegativacaoLog integracaoLog = getLog(negativacao.getId(), INCLUSAO);

    // Both operations POST to this one base URL; only the DTO, built from INCLUSAO here, tells
    // Equifax which operation is meant.
    String urlFinal = negativacao.getConvenioNegativacao().getBaseUrlFromParametro();

    HttpHeaders headers = getHeaders(negativacao.getConvenioNegativacao());
    NegativacaoRequestEquifaxDTO dto = NegativacaoRequestEquifaxDTO.from(INCLUSAO, negativacao);

    HttpEntity<?> requestEntity = new HttpEntity(dto, headers);

    integracaoLog.setUrlRequest(urlFinal);

    try {
      // The request is serialized before sending. If it cannot be serialized, no HTTP call is made
      // and the outer catch reports a request-handling error.
      integracaoLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
      // Either returns the response body or throws. An IntegracaoNegativacaoException is not
      // caught by this try, so it passes to the caller after the finally saves the log.
      response = excuteRequest(INCLUSAO, negativacao, requestEntity, urlFinal, integracaoLog, responseDTO);

      integracaoLog.setJsonResponse(mapper.writeValueAsString(response));
      integracaoLog.setDataRetorno(LocalDateTime.now());

      // A reply that cannot be mapped does not undo a successful call; the protocol field gets a
      // fixed notice instead of the Equifax response number.
      try {
        NegativacaoResponseEquifaxDTO negativacaoResponse = mapper.treeToValue(response, NegativacaoResponseEquifaxDTO.class);
        responseDTO.setProtocolo(negativacaoResponse.getNegativacao().getRetorno().getNumeroResposta());
      } catch (JsonProcessingException ex) {
        log.error("Inclusão bem-sucedida mas houve erro tratando inclusão negativação id {} da empresa {}. Retorno {}", negativacao.getId(), getEmpresaNegativacao(), response);
        responseDTO.setProtocolo("Inclusão bem-sucedida, mas houve falha ao ler protocolo de resposta.");
      }

    } catch (JsonProcessingException ex) {
      // Reached only when writeValueAsString fails on the request or the response, because the
      // inner try handles mapping errors in the reply.
      log.error("Erro tratando request da inclusão negativação id {} da empresa {}. Retorno {}", negativacao.getId(), getEmpresaNegativacao(), response);
      throw new IntegracaoNegativacaoException(getEmpresaNegativacao(), String.format("Erro tratando request da inclusão da Negativação %d", negativacao.getId()), ex);
    } finally {
      saveLog(integracaoLog);
    }

    return responseDTO;

  }

  /**
   * Same flow as registrar with EXCLUSAO as the operation type, the request type and the log type.
   */
  @Override
  public IntegracaoNegativacaoResponseDTO excluirRegistro(Negativacao negativacao) {

    IntegracaoNegativacaoResponseDTO responseDTO = new IntegracaoNegativacaoResponseDTO();
    JsonNode response = null;

    IntegracaoNegativacaoLog integracaoLog = getLog(negativacao.getId(), EXCLUSAO);

    String urlFinal = negativacao.getConvenioNegativacao().getBaseUrlFromParametro();

    HttpHeaders headers = getHeaders(negativacao.getConvenioNegativacao());
    NegativacaoRequestEquifaxDTO dto = NegativacaoRequestEquifaxDTO.from(EXCLUSAO, negativacao);

    HttpEntity<?> requestEntity = new HttpEntity(dto, headers);

    integracaoLog.setUrlRequest(urlFinal);

    try {
      integracaoLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
      response = excuteRequest(EXCLUSAO, negativacao, requestEntity, urlFinal, integracaoLog, responseDTO);

      integracaoLog.setJsonResponse(mapper.writeValueAsString(response));
      integracaoLog.setDataRetorno(LocalDateTime.now());

      try {
        NegativacaoResponseEquifaxDTO negativacaoResponse = mapper.treeToValue(response, NegativacaoResponseEquifaxDTO.class);
        responseDTO.setProtocolo(negativacaoResponse.getNegativacao().getRetorno().getNumeroResposta());
      } catch (JsonProcessingException ex) {
        log.error("Exclusão bem-sucedida mas houve erro tratando exclusão negativação id {} da empresa {}. Retorno {}", negativacao.getId(), getEmpresaNegativacao(), response);
        responseDTO.setProtocolo("Exclusão bem-sucedida, mas houve falha ao ler protocolo de resposta.");
      }

    } catch (JsonProcessingException ex) {
      log.error("Erro tratando request da exclusão negativação id {} da empresa {}. Retorno {}", negativacao.getId(), getEmpresaNegativacao(), response);
      throw new IntegracaoNegativacaoException(getEmpresaNegativacao(), String.format("Erro tratando request da exclusão da Negativação %d", negativacao.getId()), ex);
    } finally {
      saveLog(integracaoLog);
    }

    return responseDTO;

  }

  /**
   * Sends one POST and returns its JSON body. The audit label is the operation's audit format
   * string with the company description inserted. On any failure it writes the error into
   * integracaoLog, responseDTO and the negativacao before throwing, so callers can persist those
   * fields.
   */
  private JsonNode excuteRequest(TipoIntegracaoNegativacao operacao, Negativacao negativacao, HttpEntity<?> requestEntity,
                                 String urlFinal, IntegracaoNegativacaoLog integracaoLog, IntegracaoNegativacaoResponseDTO responseDTO) {
    return wrapper.executarComAuditoria(
      AuditoriaUtils.createNegativacaoAuditoriaConfig(requestEntity,
        String.format(operacao.getOperacaoAuditoria(), getEmpresaNegativacao().getDescricao()),
        urlFinal, HttpMethod.POST),
      () -> {

        JsonNode response = null;

        try {

          RestTemplate restTemplate = getRestTemplate(null);

          // The body is serialized a second time just for the debug log. A failure here falls to
          // the generic catch and becomes a 500 IntegracaoNegativacaoRestException.
          log.debug("Enviando {} da Negativação {} para Equifax Request {}", operacao.getDescricao(), negativacao.getId(), mapper.writeValueAsString(requestEntity.getBody()));
          response = restTemplate.exchange(
            urlFinal, HttpMethod.POST, requestEntity, JsonNode.class).getBody();
          log.debug("Retorno {} da Negativação {} para Equifax Response {}", operacao.getDescricao(), negativacao.getId(), response);

          return response;

        } catch (RestException ex) {
          // The RestException message is treated as the error response body. It is stored raw
          // first, so these fields are still set if it is not valid Equifax JSON.
          log.error("Erro na integração com a Equifax no processo de {}. Negativação {} Request: {} Status: {} Erro: {}", operacao.getDescricao(), negativacao.getId(), requestEntity.getBody(), ex.getStatus(), ex.getMessage());
          responseDTO.setMensagemErro(ex.getMessage());
          integracaoLog.setDescricaoErro(ex.getMessage());
          integracaoLog.setJsonResponse(ex.getMessage());
          integracaoLog.setDataRetorno(LocalDateTime.now());

          try {
            // For example, a body whose retorno has erro 104 and mensagem "X" gives the message
            // "104 - X". If the body does not parse, the catch below uses the raw message instead.
            NegativacaoResponseEquifaxDTO negativacaoEquifaxDTO = mapper.readValue(ex.getMessage(), NegativacaoResponseEquifaxDTO.class);
            String msgErro = String.format("%d - %s",
              negativacaoEquifaxDTO.getNegativacao().getRetorno().getErro(),
              negativacaoEquifaxDTO.getNegativacao().getRetorno().getMensagem());

            responseDTO.setMensagemErro(msgErro);
            integracaoLog.setDescricaoErro(msgErro);

            // The formatted message is recorded on the negativacao through the base-class method
            // for both operation types.
            setMensagemErroInclusao(negativacao, msgErro);

            // This exception is not a JsonProcessingException, so the inner catch lets it through.
            // The catch below then rethrows it unchanged rather than wrapping it again.
            throw new IntegracaoNegativacaoException(getEmpresaNegativacao(), msgErro);
          } catch (JsonProcessingException e) {
            setMensagemErroInclusao(negativacao, ex.getMessage());
            log.error("Erro tratando retorno do processo de {} da negativação {} empresa {}. Retorno {}", operacao.getDescricao(), negativacao.getId(), getEmpresaNegativacao(), ex.getMessage());
            throw new IntegracaoNegativacaoException(getEmpresaNegativacao(), String.format("Erro na %s da Negativação %d - Erro %s", operacao.getDescricao(), negativacao.getId(), ex.getMessage()), ex);
          }

        } catch (IntegracaoNegativacaoException e) {
          // Stops exceptions this lambda already built from being rewrapped by the generic catch
          // that follows.
          throw e;
        } catch (Exception ex) {

          // Any other failure becomes a 500 error. Unlike the RestException path, jsonResponse and
          // dataRetorno are left unset on the log.
          log.error("Erro na integração com a Equifax no processo de {}. Negativação {} Request: {} Erro: {}", operacao.getDescricao(), negativacao.getId(), requestEntity.getBody(), ex.getMessage());
          setMensagemErroInclusao(negativacao, ex.getMessage());
          integracaoLog.setDescricaoErro(ex.getMessage());
          responseDTO.setMensagemErro(ex.getMessage());
          throw new IntegracaoNegativacaoRestException(getEmpresaNegativacao(), HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
        }

      });

  }

  /**
   * Starts a log through the base initLog and tags it with this company and the operation type, so
   * inclusion and exclusion entries can be told apart.
   */
  private IntegracaoNegativacaoLog getLog(Long idNegativacao, TipoIntegracaoNegativacao tipoIntegracao) {

    IntegracaoNegativacaoLog integracaoLog = initLog(idNegativacao);

    integracaoLog.setEmpresa(getEmpresaNegativacao());
    integracaoLog.setTipo(tipoIntegracao);

    return integracaoLog;

  }

  private HttpHeaders getHeaders(ConvenioNegativacao convenioNegativacao) {

    HttpHeaders headers = buildHeaders();

    // PRODUCAO selects the *_PRD credential parameters. Any other environment, including a null
    // one, selects *_HML.
    boolean isProducao = PRODUCAO.equals(convenioNegativacao.getAmbienteIntegracao());

    String usernameAuth = convenioNegativacao.getParametro(isProducao ? "USERNAME_AUTH_PRD" : "USERNAME_AUTH_HML");
    String passwordAuth = convenioNegativacao.getParametro(isProducao ? "PASSWORD_AUTH_PRD" : "PASSWORD_AUTH_HML");

    headers.setBasicAuth(usernameAuth, passwordAuth);

    // set replaces any Content-Type or Accept value that buildHeaders may have added, so both are
    // always JSON.
    headers.set(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
    headers.set(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE);

    return headers;

  }

}
