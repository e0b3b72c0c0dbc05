/*
 * Calls the bank's Pix API through a REST client built with a client certificate, to create a
 * due-date charge for a boleto, to patch an existing charge, and to look up a received Pix by its
 * end-to-end id. Each of these three calls loads the certificate, its password and its file name
 * from the ParametroPix of an entidade, gets an access token, sends one request, and records the
 * URL, method, request body and response or error in an IntegracaoBoletoPixLog. The log is saved
 * by salvarIntegracaoBoletoPixLog in its own transaction, so it still persists when the operation
 * throws. Error bodies carried in a RestException message are parsed by converteErroResposta into
 * one concatenated message.
 */
package br.com.ralronex.tributos.service.integracaoboleto.itau;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.GerarQrCodePixItauRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.QrCodePixItauErroDTO;
import br.com.ralronex.tributos.dto.itau.ItauPixPago;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.Validate;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor
@Service
@Slf4j
public class IntegracaoBoletoItauService implements IntegracaoPix {
    /**
     * Fixed value sent as the x-itau-flowID header by getHttpHeaders, so only the PATCH request
     * built there carries it.
     */
    private static String ITAU_FLOW_ID = "f68492aa-81ed-4de2-8447-54ff780717a0";
    private final ObjectMapper mapper;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * Because this field is final and initialised here, Lombok's all-args constructor leaves it
     * out. Every instance therefore saves logs with REQUIRES_NEW propagation.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final ParametroPixRepository parametroPixRepository;
    private final ConfigurableEnvironment configurableEnvironment;
    private final ContextService contextService;
    private final BloquetoService bloquetoService;
    private final ItauUtilsService itauUtilsService;

    @Override
    public IntegracaoPixResponseDTO generateQrCodePix(Bloqueto bloqueto) {
        // The log is created before the try block so the finally block always has something to
        // save, even when validation fails straight away.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);
        try {
            // A null boleto makes Validate throw IllegalArgumentException. The generic catch turns
            // it into a 500 RestException, and the log is still saved without a boleto id.
            Validate.notNull(bloqueto, "O boleto é obrigatório para gerar o qrcode do pix.");
            integracaoBoletoPixLog.setBloqueto(bloqueto.getId());
            log.debug("IdBoleto {}: Iniciando processo para login na api", bloqueto.getId());
            String txid = bloqueto.generateTxIdPix();
            log.debug("IdBoleto {}: gerou o txId", bloqueto.getId());
            // The txid generated from the boleto becomes the last path segment. The PUT below
            // creates or replaces the charge under that id.
            String url = String.format("%s/cobv/%s", itauUtilsService.getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL), txid);
            log.debug("idBoleto {}: criouUrl", bloqueto.getId());
            ParametroPix parametroPix = parametroPixRepository.getByEntidade(bloqueto.getEntidade());
            log.debug("IdBoleto {}: Buscou o ParametroPix", bloqueto.getId());
            // When the entidade has no ParametroPix, each of these three values becomes null, and
            // the nulls are passed unchanged to token retrieval and to the certificate REST
            // client.
            byte[] certificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getCertificadoItau)
                    .orElse(null);
            String senhaCertificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getSenhaCertificadoItau)
                    .orElse(null);
            String nomeCertificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getNomeArquivoCertificadoItau)
                    .orElse(null);
            log.debug("IdBoleto {}: Buscou os dados do certificado", bloqueto.getId());
            String accessToken = itauUtilsService.getAccessToken(certificado,
                    senhaCertificado,
                    nomeCertificado,
                    "Boleto ",
                    bloqueto.getId().toString());
            GerarQrCodePixItauRequestDTO dto = GerarQrCodePixItauRequestDTO.from(bloqueto);
            HttpEntity<GerarQrCodePixItauRequestDTO> requestEntity = itauUtilsService.createHeaders(accessToken, dto, "Boleto", bloqueto.getId().toString());
            HttpMethod httpMethod = HttpMethod.PUT;
            // Only the DTO body is logged; the headers carry the token.
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(url);
            log.debug("IdBoleto {}: Montou o corpo da requisição", bloqueto.getId());
            // A new certificate-bearing RestTemplate is built for each request from the three
            // certificate values.
            JsonNode response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeCertificado)
                    .exchange(url, httpMethod, requestEntity, JsonNode.class)
                    .getBody();
            log.debug("IdBoleto {}: Retornou a requisição", bloqueto.getId());
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
            IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();
            // Both fields are read from the raw JSON. If either is missing, get returns null, and
            // the resulting NullPointerException reaches the generic catch as a 500.
            resultDto.setTextoQrCode(response.get("pixCopiaECola").asText());
            resultDto.setTxid(response.get("txid").asText());
            return resultDto;
        } catch (RestException e) {
            QrCodePixItauErroDTO dtoErros = converteErroResposta(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado(), e);
        } catch(Exception e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            // The boleto may be null when Validate failed, so the id is read defensively before
            // logging.
            Object idBoleto = bloqueto != null ? bloqueto.getId() : null;
            log.debug("IdBoleto {}: Começou a salvar o log", idBoleto);
            // The log is saved on success and on both failure paths alike, and after the response
            // or error details have been filled in.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
            log.debug("IdBoleto {}: Terminou de salvar o log", idBoleto);
        }
    }

    @Override
    public IntegracaoBoletoPixLog updateCodigoBarrasBoleto(CodigoBarrasQrCodePixItauDTO boleto) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Unlike generateQrCodePix, this method saves the log only on the two error paths. On
        // success the filled log is returned to the caller without being saved here.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.ALTERA_CODIGO_BARRAS_QR_CODE);
        try {
            Validate.notNull(boleto, "O boleto é obrigatório para fazer a alteração");
            integracaoBoletoPixLog.setBloqueto(boleto.getId());
            // The txid comes from the DTO rather than being generated, so the PATCH targets a
            // charge that already exists under that id.
            String txid = boleto.getTxid();
            String url = String.format("%s/cobv/%s", itauUtilsService.getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL), txid);
            GerarQrCodePixItauRequestDTO dto = GerarQrCodePixItauRequestDTO.alteracaoQrCodePixItau(boleto);
            ParametroPix parametroPix = parametroPixRepository.getByEntidade(boleto.getEntidade());

            byte[] certificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getCertificadoItau)
                    .orElse(null);
            String senhaCertificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getSenhaCertificadoItau)
                    .orElse(null);
            String nomeCertificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getNomeArquivoCertificadoItau)
                    .orElse(null);
            HttpMethod httpMethod = HttpMethod.PATCH;
            // Headers are built locally by getHttpHeaders, not by itauUtilsService.createHeaders
            // as in the other two calls. They are the only ones here to carry the correlation,
            // flow and api-key headers.
            HttpHeaders headers = getHttpHeaders(certificado, senhaCertificado, nomeCertificado, boleto.getId());
            HttpEntity<GerarQrCodePixItauRequestDTO> requestEntity =
                    new HttpEntity<>(dto, headers);
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setTxid(txid);
            JsonNode response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeCertificado)
                    .exchange(url, httpMethod, requestEntity, JsonNode.class)
                    .getBody();
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
            return integracaoBoletoPixLog;
        } catch (RestException e) {
            QrCodePixItauErroDTO dtoErros = converteErroResposta(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            // The log is saved before the exception is rethrown. salvarIntegracaoBoletoPixLog
            // catches its own failures, so a failed save cannot replace the exception thrown
            // below.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
            throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado(), e);
        } catch (Exception e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }


    }

    /**
     * Gets a new access token on every call. idBoleto must not be null because its toString is
     * passed to the token request.
     */
    private HttpHeaders getHttpHeaders(byte[] certificado, String senhaCertificado, String nomeCertificado, Long idBoleto) throws JsonProcessingException {
        String clientId = itauUtilsService.getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTID);
        String accessToken = itauUtilsService.getAccessToken(certificado, senhaCertificado, nomeCertificado, "Boleto", idBoleto.toString());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // A new random UUID for each request, so no two requests share a correlation id.
        headers.set("x-itau-correlationID",UUID.randomUUID().toString());
        headers.set("x-itau-flowID",IntegracaoBoletoItauService.ITAU_FLOW_ID);
        headers.set("x-itau-apikey", clientId);
        // The token goes in a standard Bearer Authorization header only when the resolved
        // environment name equals this literal. In every other environment it is sent as
        // x-sandbox-token instead.
        if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy")) {
            headers.set("Authorization", String.format("Bearer %s", accessToken));
        } else {
            headers.set("x-sandbox-token", accessToken);
        }
        return headers;
    }

    /**
     * A new TransactionTemplate with REQUIRES_NEW suspends any current transaction and commits the
     * log on its own. The log therefore survives when the caller's transaction rolls back after
     * the RestException propagates.
     */
    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(__ ->
                    integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            // Save failures are only logged and never rethrown, so the caller sees the original
            // outcome or exception rather than a logging error.
            log.error(e.getMessage(), e);
        }
    }


    /**
     * Accepts two error body shapes. A body with codigo_erro maps codigo_erro, mensagem and acao
     * to title, message and detail, and missing optional fields stay null. Any other body is bound
     * directly onto QrCodePixItauErroDTO.
     */
    private QrCodePixItauErroDTO converteErroResposta(String json) {
        try {
            JsonNode jsonNode = mapper.readTree(json);
            if (jsonNode.has("codigo_erro")){
                QrCodePixItauErroDTO dto = new QrCodePixItauErroDTO();
                dto.setTitle(jsonNode.get("codigo_erro").asText());
                dto.setMessage(jsonNode.has("mensagem") ? jsonNode.get("mensagem").asText() : null);
                dto.setDetail(jsonNode.has("acao") ? jsonNode.get("acao").asText() : null);
                return dto;
            } else {
                return mapper.readValue(json, QrCodePixItauErroDTO.class);
            }
        } catch (JsonProcessingException e) {
            QrCodePixItauErroDTO erroDTO = new QrCodePixItauErroDTO();
            erroDTO.setTitle("Erro ao ler o json do retorno com erro. "+e.getMessage());
            return erroDTO;
        }

    }

    @Override
    public Long getCodigoBanco() {
        // Reports this implementation's bank code from the Banco constant.
        return Banco.CODIGO_BANCO_ITAU;
    }

    @Override
    public ConsultaPixResponseDTO getPagamento(Optional<String> txid, Optional<String> endToendIdentification, Convenio convenio) {
        // Only the end-to-end lookup is supported, so the txid argument is never read. A call
        // without an end-to-end id always fails with 501, and convenio is used only in that
        // message.
        if (endToendIdentification.isPresent()) {
            ConsultaPixResponseDTO pagamento = getPagamentoByE2E(endToendIdentification.get());
            // The boleto is found by the txid returned in the payment, not by the argument. An
            // empty Optional is passed on to fillBoletoInfo as it is.
            Optional<Bloqueto> bloqueto = bloquetoService.findByTxid(pagamento.getTxid());
            pagamento.fillBoletoInfo(bloqueto);
            return pagamento;
        } else {
            throw new RestException(HttpStatus.NOT_IMPLEMENTED,
                    String.format("Pesquisa por txid ainda não implementada para o convenio %s.", convenio.getConvenio()));
        }

    }

    @Override
    public ConsultaPixResponseDTO getPagamentoByE2E(String endToendIdentification) {
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PIX_E2E);
        try {
            integracaoBoletoPixLog.setCodigoE2E(endToendIdentification);
            String url = String.format("%s/pix/%s", itauUtilsService.getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL), endToendIdentification);
            // There is no boleto here, so the certificate is chosen by the principal entidade from
            // the current context.
            ParametroPix parametroPix = parametroPixRepository.getByEntidade(contextService.getEntidadePrincipal());
            byte[] certificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getCertificadoItau)
                    .orElse(null);
            String senhaCertificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getSenhaCertificadoItau)
                    .orElse(null);
            String nomeCertificado = Optional.ofNullable(parametroPix)
                    .map(ParametroPix::getNomeArquivoCertificadoItau)
                    .orElse(null);
            String accessToken = itauUtilsService.getAccessToken(certificado, senhaCertificado, nomeCertificado, "E2E", endToendIdentification);
            // The body is null for this GET, so the logged request JSON is the literal text null,
            // as Jackson writes a null value.
            HttpEntity<ConsultaPixResponseDTO> requestEntity = itauUtilsService.createHeaders(accessToken, null, "E2E", endToendIdentification);
            HttpMethod httpMethod = HttpMethod.GET;
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            ItauPixPago response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado, nomeCertificado)
                    .exchange(url, httpMethod, requestEntity, ItauPixPago.class)
                    .getBody();
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
            return ConsultaPixResponseDTO.fromItauPixPago(response);
        } catch (RestException e) {
            // The status and message are kept unchanged. Unlike the other two calls, the error
            // body is neither parsed nor written to the log's error fields.
            throw new RestException(e.getStatus(), e.getMessage(), e);
        } catch (Exception e) {
            // Non-REST failures leave this method as a plain RuntimeException, not as a 500
            // RestException as they do in generateQrCodePix.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // The log is saved after every outcome. On failure it holds the URL and request, plus
            // the response only if the body was already converted.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

}
