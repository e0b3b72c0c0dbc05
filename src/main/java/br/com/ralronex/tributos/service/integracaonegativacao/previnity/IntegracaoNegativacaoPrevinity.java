/*
 * Sends negativation registrations and removals to the Previnity service over HTTP and turns its
 * JSON reply into a protocol or an IntegracaoNegativacaoException. registrar and excluirRegistro
 * share one path: they build a log entry, the URL, a PF or PJ body and headers from the convênio
 * parameters, then POST through excuteRequest inside the auditing wrapper. The reply is then
 * checked for emptiness, an error object and the expected result code before the first item's
 * protocol is taken. The log entry is filled step by step and saved in a finally block whatever
 * happens. afterRegistro and afterExclusaoRegistro then stamp the negativação with situation,
 * protocol, date and user and save it.
 */
package br.com.ralronex.tributos.service.integracaonegativacao.previnity;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.integracaonegativacao.IntegracaoNegativacaoLog;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.integracaonegativacao.IntegracaoNegativacaoResponseDTO;
import br.com.ralronex.tributos.dto.integracaonegativacao.previnity.NegativacaoErroResponsePrevinityDTO;
import br.com.ralronex.tributos.dto.integracaonegativacao.previnity.NegativacaoPFRequestPrevinityDTO;
import br.com.ralronex.tributos.dto.integracaonegativacao.previnity.NegativacaoPJRequestPrevinityDTO;
import br.com.ralronex.tributos.dto.integracaonegativacao.previnity.NegativacaoResponsePrevinityDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.Previnity.ResultadoIntegracaoPrevinity;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;
import br.com.ralronex.tributos.repository.integracaonegativacao.IntegracaoNegativacaoLogRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.exception.integracaonegativacao.IntegracaoNegativacaoException;
import br.com.ralronex.tributos.service.exception.integracaonegativacao.IntegracaoNegativacaoRestException;
import br.com.ralronex.tributos.service.integracaonegativacao.AbstractIntegracaoNegativacao;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;
import br.com.ralronex.tributos.util.auditoria.AuditoriaUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class IntegracaoNegativacaoPrevinity extends AbstractIntegracaoNegativacao {

    /**
     * Used both as the convênio parameter name and as the HTTP header name for the key. PREVTOKEN
     * below works the same way for the token.
     */
    private static final String PARAMETRO_PREVKEY = "PREVKEY";

    private static final String PARAMETRO_PREVTOKEN = "PREVTOKEN";

    private static final String PARAMETRO_API_PF = "API_PF";

    /**
     * API_PF and API_PJ name the convênio parameters holding the path segment appended to the base
     * URL for individuals and companies.
     */
    private static final String PARAMETRO_API_PJ = "API_PJ";

    public IntegracaoNegativacaoPrevinity(
            ObjectMapper mapper,
            ServicoExternoAuditoriaWrapper wrapper,
            NegativacaoService negativacaoService,
            IntegracaoNegativacaoLogRepository logRepository,
            PlatformTransactionManager transactionManager) {
        super(mapper, wrapper, negativacaoService, logRepository, transactionManager);
    }

    @Override
    public EmpresaNegativacao getEmpresaNegativacao() {
        return EmpresaNegativacao.PREVINITY;
    }

    @Override
    public IntegracaoNegativacaoResponseDTO registrar(Negativacao negativacao) {

        IntegracaoNegativacaoResponseDTO responseDTO = new IntegracaoNegativacaoResponseDTO();
        JsonNode response = null;
        // The log entry is created before anything can fail, so the finally block always has
        // something to save.
        IntegracaoNegativacaoLog integracaoLog = getLog(negativacao.getId(), TipoIntegracaoNegativacao.INCLUSAO);
        String urlFinal = getUrlFinal(negativacao);
        // Body, headers and URL are built outside the try. A failure there, such as a missing
        // convênio, propagates unwrapped and leaves no saved log.
        Object dto = getBodyRequest(TipoIntegracaoNegativacao.INCLUSAO, negativacao.getPessoa().getTipoPessoa(), negativacao);
        HttpHeaders headers = getHeaders(negativacao);
        HttpEntity<?> requestEntity = new HttpEntity<>(dto, headers);

        // The URL is recorded before the call, so even a failed request leaves it in the log.
        integracaoLog.setUrlRequest(urlFinal);

        try {
            // This serializes only the body, so the key and token headers stay out of the log.
            integracaoLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));

            // On transport failure excuteRequest records the error on the negativação and throws
            // an IntegracaoNegativacaoRestException. That exception is either rethrown as is or
            // wrapped by the catches below.
            response = excuteRequest(TipoIntegracaoNegativacao.INCLUSAO, negativacao, requestEntity, urlFinal);

            // The raw reply and the return time are stored before any validation. An error reply
            // is therefore logged exactly as received.
            integracaoLog.setJsonResponse(mapper.writeValueAsString(response));
            integracaoLog.setDataRetorno(LocalDateTime.now());

            // A POST that returns no body yields a null JsonNode. The error text is stored on both
            // the negativação and the log before throwing.
            if (Objects.isNull(response)) {
                setMensagemErroInclusao(negativacao, "Retorno Vazio");
                integracaoLog.setDescricaoErro("Retorno Vazio");
                log.error("Erro inclusão negativação {} response vazia. Retorno {}", getEmpresaNegativacao(), response);
                throw new IntegracaoNegativacaoException(
                        getEmpresaNegativacao(),
                        String.format("Erro ao Registrar Inclusão da Negativação %d. Retorno da Previnity Vazio", negativacao.getId()));
            }

            // An error reply is a JSON object with a "mensagem" field, while success is an array.
            // For example, {"mensagem":"x"} takes this branch, and [{...}] does not.
            if (possuiMensagemDeErro(response)) {
                NegativacaoErroResponsePrevinityDTO negativacaoErro = mapper.treeToValue(
                        response,
                        NegativacaoErroResponsePrevinityDTO.class);

                setMensagemErroInclusao(negativacao, negativacaoErro.getMensagem());
                integracaoLog.setDescricaoErro(negativacaoErro.getMensagem());
                throw new IntegracaoNegativacaoException(
                        getEmpresaNegativacao(),
                        String.format("Falha ao Registrar Inclusão da Negativação %d. Erro: %s", negativacao.getId(), negativacaoErro.getMensagem()));
            }

            // The reply is read as a list and only its first element is used. An empty array makes
            // getFirst throw, which lands in the generic catch below.
            List<NegativacaoResponsePrevinityDTO> responsePrevinityDTO = mapper.convertValue(
                    response,
                    new TypeReference<>() {});

            // The reply can parse cleanly and still be a failure. Any result other than INCLUSAO
            // is treated as a rejection, with its description as the error.
            if (!ResultadoIntegracaoPrevinity.INCLUSAO.equals(responsePrevinityDTO.getFirst().getResultado())) {
                setMensagemErroInclusao(negativacao, responsePrevinityDTO.getFirst().getResultadoDescricao());
                integracaoLog.setDescricaoErro(responsePrevinityDTO.getFirst().getResultadoDescricao());
                throw new IntegracaoNegativacaoException(
                        getEmpresaNegativacao(),
                        String.format("Falha ao Registrar Inclusão da Negativação %d. Erro: %s", negativacao.getId(), responsePrevinityDTO.getFirst().getResultadoDescricao()));
            }

            responseDTO.setProtocolo(responsePrevinityDTO.getFirst().getProtocolo());
        } catch (IntegracaoNegativacaoException ex) {
            // Rethrown untouched so that the specific messages built above are not wrapped again
            // by the generic catch.
            throw ex;
        } catch (Exception ex) {
            log.error("Erro tratando inclusão negativação id {} da empresa {}. Retorno {}", negativacao.getId(), getEmpresaNegativacao(), response);
            // Everything else, including JSON serialization or conversion errors, becomes an
            // IntegracaoNegativacaoException carrying the negativação id and the original cause.
            throw new IntegracaoNegativacaoException(
                    getEmpresaNegativacao(),
                    String.format("Erro tratando inclusão da Negativação %d", negativacao.getId()), ex);
        }finally {
            // Runs on success and on every failure, so each attempt leaves exactly one saved log
            // entry.
            saveLog(integracaoLog);
        }

        return responseDTO;
    }

    @Override
    public IntegracaoNegativacaoResponseDTO excluirRegistro(Negativacao negativacao) {

        IntegracaoNegativacaoResponseDTO responseDTO = new IntegracaoNegativacaoResponseDTO();
        JsonNode response = null;
        // Mirrors registrar step for step. The differences are the EXCLUSAO type, the
        // setMensagemErroExclusao calls and the expected result code.
        IntegracaoNegativacaoLog integracaoLog = getLog(negativacao.getId(), TipoIntegracaoNegativacao.EXCLUSAO);
        String urlFinal = getUrlFinal(negativacao);
        Object dto = getBodyRequest(TipoIntegracaoNegativacao.EXCLUSAO, negativacao.getPessoa().getTipoPessoa(), negativacao);
        HttpHeaders headers = getHeaders(negativacao);
        HttpEntity<?> requestEntity = new HttpEntity<>(dto, headers);

        integracaoLog.setUrlRequest(urlFinal);

        try {
            integracaoLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));

            response = excuteRequest(TipoIntegracaoNegativacao.EXCLUSAO, negativacao, requestEntity, urlFinal);

            integracaoLog.setJsonResponse(mapper.writeValueAsString(response));
            integracaoLog.setDataRetorno(LocalDateTime.now());

            if (Objects.isNull(response)) {
                setMensagemErroExclusao(negativacao, "Retorno Vazio");
                integracaoLog.setDescricaoErro("Retorno Vazio");
                log.error("Erro exclusao negativação {} response vazia. Retorno {}", getEmpresaNegativacao(), response);
                throw new IntegracaoNegativacaoException(
                        getEmpresaNegativacao(),
                        String.format("Erro ao Registrar Exclusão da Negativação %d. Retorno da Previnity Vazio", negativacao.getId()));
            }

            if (possuiMensagemDeErro(response)) {
                NegativacaoErroResponsePrevinityDTO negativacaoErro = mapper.treeToValue(
                        response,
                        NegativacaoErroResponsePrevinityDTO.class);

                setMensagemErroExclusao(negativacao, negativacaoErro.getMensagem());
                integracaoLog.setDescricaoErro(negativacaoErro.getMensagem());
                throw new IntegracaoNegativacaoException(
                        getEmpresaNegativacao(),
                        String.format("Falha ao Registrar Exclusão da Negativação %d. Erro %s: ", negativacao.getId(), negativacaoErro.getMensagem()));
            }

            List<NegativacaoResponsePrevinityDTO> responsePrevinityDTO = mapper.convertValue(
                    response,
                    new TypeReference<>() {});

            // Success here requires the EXCLUSAO result; an INCLUSAO result would be treated as a
            // failure.
            if (!ResultadoIntegracaoPrevinity.EXCLUSAO.equals(responsePrevinityDTO.getFirst().getResultado())) {
                setMensagemErroExclusao(negativacao, responsePrevinityDTO.getFirst().getResultadoDescricao());
                integracaoLog.setDescricaoErro(responsePrevinityDTO.getFirst().getResultadoDescricao());
                throw new IntegracaoNegativacaoException(
                        getEmpresaNegativacao(),
                        String.format("Falha ao Registrar Exclusão da Negativação %d. Erro %s: ", negativacao.getId(), responsePrevinityDTO.getFirst().getResultadoDescricao()));
            }

            responseDTO.setProtocolo(responsePrevinityDTO.getFirst().getProtocolo());
        } catch (IntegracaoNegativacaoException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error("Erro tratando retorno exclusão. Retorno {}", response);
            throw new IntegracaoNegativacaoException(
                    getEmpresaNegativacao(),
                    String.format("Erro tratando retorno exclusão da Negativacao %d", negativacao.getId()), ex);
        } finally {
            // Saved whatever the outcome, as in registrar.
            saveLog(integracaoLog);
        }

        return responseDTO;
    }

    private static boolean possuiMensagemDeErro(JsonNode response) {
        // Null-safe: a null reply counts as having no error message, though the callers check for
        // null before this anyway.
        return !Objects.isNull(response) && response.has("mensagem");
    }

    @Override
    public void afterRegistro(
            Negativacao negativacao,
            IntegracaoNegativacaoResponseDTO integracaoNegativacaoResponseDTO) {

        // Marks the negativação as registered with the protocol from the given response, today's
        // date and the current user. Clearing erroInclusao removes any message left by an earlier
        // failed attempt before saving.
        negativacao.setSituacao(SituacaoNegativacao.REGISTRADA);
        negativacao.setProtocoloInclusao(integracaoNegativacaoResponseDTO.getProtocolo());
        negativacao.setDataInclusao(LocalDate.now());
        negativacao.setUsuarioInclusao(SecurityUtils.getUserAise());
        negativacao.setErroInclusao(null);
        saveNegativacao(negativacao);
    }

    @Override
    public void afterExclusaoRegistro(
            Negativacao negativacao,
            IntegracaoNegativacaoResponseDTO integracaoNegativacaoResponseDTO) {

        // Same pattern as afterRegistro for removal: situation, protocol, date and user go to the
        // exclusion fields, and the previous exclusion error is cleared.
        negativacao.setSituacao(SituacaoNegativacao.EXCLUIDO_REGISTRO);
        negativacao.setProtocoloExclusao(integracaoNegativacaoResponseDTO.getProtocolo());
        negativacao.setDataExclusao(LocalDate.now());
        negativacao.setUsuarioExclusao(SecurityUtils.getUserAise());
        negativacao.setErroExclusao(null);
        saveNegativacao(negativacao);
    }

    private JsonNode excuteRequest(
            TipoIntegracaoNegativacao operacao,
            Negativacao negativacao,
            HttpEntity<?> requestEntity,
            String urlFinal) {

        // The whole HTTP call runs inside the auditing wrapper, which receives the entity, a
        // description built by formatting the operation's audit text with the company description,
        // the URL and POST.
        return wrapper.executarComAuditoria(AuditoriaUtils.createNegativacaoAuditoriaConfig(
                requestEntity,
                String.format(operacao.getOperacaoAuditoria(), getEmpresaNegativacao().getDescricao()),
                urlFinal,
                HttpMethod.POST), () -> {
            try {
                RestTemplate restTemplate = getRestTemplate(null);
                // Only the body is serialized for the debug log; the headers are not written.
                log.debug("Enviando {} da Negativação {} para Previnity Request {}", operacao.getDescricao(), negativacao.getId(), mapper.writeValueAsString(requestEntity.getBody()));
                // The reply is read as a generic JsonNode, so registrar and excluirRegistro can
                // tell an error object from a result array themselves.
                JsonNode response = restTemplate
                        .exchange(urlFinal, HttpMethod.POST, requestEntity, JsonNode.class)
                        .getBody();
                log.debug("Retorno {} da Negativação {} para Previnity Response {}", operacao.getDescricao(), negativacao.getId(), response);
                return response;
            } catch (RestException ex) {
                log.error("Erro ao se comuninicar com a Previnity no processo de {}. Negativação {} Request: {} Status: {} Erro: {}",
                        operacao.getDescricao(), negativacao.getId(), requestEntity.getBody(), ex.getStatus(), ex.getMessage());
                // The error is stored on the negativação before rethrowing, and the original HTTP
                // status is kept in the new exception.
                setMensagemErro(operacao, negativacao, ex.getMessage());
                throw new IntegracaoNegativacaoRestException(
                        getEmpresaNegativacao(),
                        ex.getStatus(),
                        ex.getMessage(),
                        ex);
            } catch (Exception ex) {
                log.error("Erro na integração com a Previnity no processo de {}. Negativação {} Request: {} Erro: {}",
                        operacao.getDescricao(), negativacao.getId(), requestEntity.getBody(), ex.getMessage());
                setMensagemErro(operacao, negativacao, ex.getMessage());
                // Non-REST failures, including a body that cannot be serialized for the debug log,
                // are reported with status 500.
                throw new IntegracaoNegativacaoRestException(
                        getEmpresaNegativacao(),
                        HttpStatus.INTERNAL_SERVER_ERROR,
                        ex.getMessage(),
                        ex);
            }
        });
    }

    private IntegracaoNegativacaoLog getLog(Long idNegativacao, TipoIntegracaoNegativacao tipoIntegracao) {
        // Starts from the base class's log for this id and tags it with this company and the
        // operation type.
        IntegracaoNegativacaoLog integracaoLog = initLog(idNegativacao);
        integracaoLog.setEmpresa(getEmpresaNegativacao());
        integracaoLog.setTipo(tipoIntegracao);

        return integracaoLog;
    }

    private HttpHeaders getHeaders(Negativacao negativacao) {
        // Builds on the base headers and then adds the credentials from the convênio parameters
        // under the same names, plus a JSON content type.
        HttpHeaders headers = buildHeaders();
        headers.set(PARAMETRO_PREVKEY, negativacao.getConvenioNegativacao().getParametro(PARAMETRO_PREVKEY));
        headers.set(PARAMETRO_PREVTOKEN, negativacao.getConvenioNegativacao().getParametro(PARAMETRO_PREVTOKEN));
        headers.set("Content-Type", "application/json");

        return headers;
    }

    private String getUrlFinal(Negativacao negativacao) {
        String baseUrl = negativacao.getConvenioNegativacao().getBaseUrlFromParametro();
        String codigoApi = getCodigoApi(negativacao);
        // The API code is appended after a slash. A base "B" with code "C" yields "B/C".
        return baseUrl.concat(String.format("/%s", codigoApi));
    }

    private Object getBodyRequest(TipoIntegracaoNegativacao tipoIntegracao, TipoPessoa tipoPessoa, Negativacao negativacao) {
        // Only TipoPessoa.FISICA selects the PF body. Every other value, null included, selects
        // the PJ body.
        return TipoPessoa.FISICA.equals(tipoPessoa) ?
                NegativacaoPFRequestPrevinityDTO.from(tipoIntegracao, negativacao) :
                NegativacaoPJRequestPrevinityDTO.from(tipoIntegracao, negativacao);
    }

    public String getCodigoApi(Negativacao negativacao) {
        // Uses the same rule as getBodyRequest, so the URL path and the body type always agree for
        // a given negativação.
        return TipoPessoa.FISICA.equals(negativacao.getPessoa().getTipoPessoa()) ?
                negativacao.getConvenioNegativacao().getParametro(PARAMETRO_API_PF) :
                negativacao.getConvenioNegativacao().getParametro(PARAMETRO_API_PJ);
    }
}
