/*
 * Registers boletos, generates Pix QR codes, queries Pix and boleto payments and cancels boletos
 * through the bank's REST API, and computes the nosso número locally. Each remote operation
 * follows one path: get a dev app key and an OAuth token from BbUtilsService, build the URL from
 * parameters, record the request, URL and method on an IntegracaoBoletoPixLog, call RestTemplate,
 * then map the JSON reply into project DTOs. Failures become RestException, using the bank's
 * parsed error list when one can be read and the raw message otherwise. Every log entry is
 * persisted in a finally block under its own REQUIRES_NEW transaction, so the log is written on
 * success and on failure. getPagamento chooses a query path from whichever identifiers are
 * supplied.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import static br.com.ralronex.tributos.domain.ParametroGeralEnum.BOLETO_BB_API_PIX_URL;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.BOLETO_BB_EMISSAO;
import static java.util.Optional.ofNullable;
import static org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoCancelamentoBoletoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.CancelamentoBoletoBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.ConsultaBoletoBBPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.ConsultaPagCobrancaPixResponseBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.ConsultaPagamentoPixResponseBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.ConsultaQrCodePagamentoPixResponseBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.EmissaoBoletoBBDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.EmissaoBoletoBBResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.GerarQrCodePixBBRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.GerarQrCodePixBBResponseDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.registroboletoonline.ErroBoletoRegistradoOnlineRepository;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;
import br.com.ralronex.tributos.util.GeradorDigitoVerificador;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Serves both the registered-boleto contract and the Pix contract, so the same bean handles
 * emission, cancellation, QR generation and payment queries for this bank.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IntegracaoBoletoBBService implements IntegracaoBoletoRegistrado, IntegracaoPix {

    private final RestTemplate restTemplate;
    private final ParametroGeralService parametroGeralService;
    private final ObjectMapper mapper;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW makes each log or error row commit in a transaction separate from the caller's,
     * so a rollback caused by the exception rethrown here does not discard the record of the
     * failed call.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final ErroBoletoRegistradoOnlineRepository erroBoletoRegistradoOnlineRepository;
    private final BloquetoService bloquetoService;
    private final BbUtilsService bbUtilsService;
    /**
     * Three-character zero prefix that both the nosso número query and cancellation put in front
     * of a nosso número that does not already start with it.
     */
    private static String ZEROS = "000";
    /**
     * Compared by prefix in isBoletoJaBaixadoOuCancelado: a 404 whose error list has a code
     * starting with this value makes cancelarBoleto report success instead of throwing.
     */
    private static final String CODIGO_ERRO_BOLETO_JA_CANCELADO = "4923892";

	@Override
	public CodigoBarrasDTO generateBoleto(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
		final Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
		final Map<String, String> parametros = boletoRegistradoRequestDTO.getParametrosGerais();
		// The log is created before the try block so the finally block can persist it even when
		// the first step inside the try fails.
		var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_BOLETO);		
		// Declared outside the try so both catch blocks can store whatever request was built; it
		// is still null if the failure happens before the entity is created, and saveRespostaErro
		// accepts a null request.
		HttpEntity<EmissaoBoletoBBDTO> request = null;
		try {
			integracaoBoletoPixLog.setBloqueto(boleto.getId());
			integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
			// The request body is built from the whole request DTO, not only from the boleto
			// entity, so the per-request parameters can also shape it.
			EmissaoBoletoBBDTO dto = EmissaoBoletoBBDTO.from(boletoRegistradoRequestDTO);
			Convenio convenio = boleto.getModeloBloqueto().getConvenio();
			// The scope string grants the boleto request, boleto info and convenio request
			// permissions; the Pix methods ask for the Pix arrecadação scopes instead.
			BbOauth oAauth = bbUtilsService.montarOauthBB(IntegracaoTokenOperation.BOLETO, parametros, "cobrancas.boletos-requisicao cobrancas.boletos-info cobrancas.convenio-requisicao", convenio);
			// Unlike the other calls, emission passes the step execution id (possibly empty) to
			// criarHeaders, so headers can carry batch context when the boleto is emitted from a
			// job.
			var headers = bbUtilsService.criarHeaders(oAauth, ofNullable(boletoRegistradoRequestDTO.getStepExecutionId()));
			request = new HttpEntity<>(dto, headers);
			final String devAppKey = bbUtilsService.getDevAppKey(convenio, parametros);
			// The emission URL comes first from the per-request parameter map and only falls back
			// to the global BOLETO_BB_EMISSAO parameter when that key is missing; the dev app key
			// is appended as the gw-dev-app-key query parameter.
			final String url = String.format("%s?gw-dev-app-key=%s", 
					ofNullable(parametros.get(ParametroGeralEnum.BOLETO_BB_EMISSAO.toString())).orElseGet(() -> bbUtilsService.getParametro(ParametroGeralEnum.BOLETO_BB_EMISSAO)), 
					devAppKey);
			// Request, URL and method are stored before the call so that, if the exchange throws,
			// the log still shows what was sent.
			integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(request.getBody()));
			integracaoBoletoPixLog.setUrlRequest(url);
			integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
			JsonNode response = restTemplate.exchange(url, HttpMethod.POST, request, JsonNode.class).getBody();
			integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
			CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
			codigoBarrasDTO.setCodigoBarras(response.get("codigoBarraNumerico").asText());
			codigoBarrasDTO.setLinhaDigitavel(response.get("linhaDigitavel").asText());
			// Splits the linha digitável into five fields at offsets 0-10, 10-21, 21-32, 32-33 and
			// 33-47, i.e. 10, 11, 11, 1 and 14 characters of a 47-character line.
			// StringUtils.substring clamps to the string length, so a shorter line gives short or
			// empty fields instead of an exception.
			codigoBarrasDTO.setCampo1(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 0, 10));
			codigoBarrasDTO.setCampo2(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 10, 21));
			codigoBarrasDTO.setCampo3(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 21, 32));
			codigoBarrasDTO.setCampo4(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 32, 33));
			codigoBarrasDTO.setCampo5(StringUtils.substring(codigoBarrasDTO.getLinhaDigitavel(), 33, 47));
			// Nosso número and its check digit are taken from the boleto, not from the response,
			// so beforeGenerateBoleto must already have filled them.
			codigoBarrasDTO.setNossoNumero(boleto.getNossoNumero());
			codigoBarrasDTO.setDvNossoNumero(boleto.getDvNossoNumero());
			codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();
			// Only when the response carries a non-empty qrCode.emv are the Pix text and its txId
			// copied onto the boleto entity itself; the caller sees them on the object it passed
			// in, not in the returned DTO.
			if(response.has("qrCode") && response.get("qrCode").has("emv") && !StringUtils.isEmpty(response.get("qrCode").get("emv").asText())) {
				boleto.setTextoQrCode(response.get("qrCode").get("emv").asText());
				boleto.setTxidPix(response.get("qrCode").get("txId").asText());
			}
			return codigoBarrasDTO;
		} catch (RestException e) {
			// The stack trace is flattened into newline-separated text and stored as the details
			// of a separate error record, in addition to the integration log.
			String stackTrace = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));
			this.saveRespostaErro(request, e.getMessage(), boleto, stackTrace);
			// Tries to read the error body as the emission response DTO; when that gives no
			// errors, the raw exception message becomes the description.
			EmissaoBoletoBBResponseDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), EmissaoBoletoBBResponseDTO.class);
			String descricaoErros = ofNullable(dtoErros)
					.filter(EmissaoBoletoBBResponseDTO::hasErro)
					.map(EmissaoBoletoBBResponseDTO::getErrosConcatenado).orElse(e.getMessage());
			integracaoBoletoPixLog.setJsonResponse(e.getMessage());
			integracaoBoletoPixLog.setDescricaoErro(descricaoErros);
			// The rethrown exception keeps the bank's HTTP status and wraps the original as the
			// cause, with the readable error description prefixed by a fixed message.
			throw new RestException(e.getStatus(), "Erro ao enviar o boleto registrado para o Banco do Brasil: " + descricaoErros, e);
		} catch (Exception e) {	
			// Any other failure, such as JSON serialization or a missing field in the response, is
			// logged, stored as an error record and reported as HTTP 500.
			log.error("Erro ao integrar o boleto com o banco do brasil", e);
			String stackTrace = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));
			this.saveRespostaErro(request, e.getMessage(), boleto, stackTrace);
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			// Runs on every exit path, so exactly one integration log row is attempted per call,
			// success or failure.
			this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
		}
	}

	@Override
	public IntegracaoPixResponseDTO generateQrCodePix(Bloqueto bloqueto) {
		var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);		
		try {
			// A null boleto makes Validate throw IllegalArgumentException, which the generic catch
			// below turns into a 500 RestException after logging it.
			Validate.notNull(bloqueto);
			integracaoBoletoPixLog.setBloqueto(bloqueto.getId());
			Convenio convenio = bloqueto.getModeloBloqueto().getConvenio();
			// An empty parameter map is passed, so the dev app key comes only from the convenio or
			// global settings; no per-request override exists for Pix calls.
			final String devAppKey = bbUtilsService.getDevAppKey(convenio, new HashMap<>());
			// The Pix base URL is always the global BOLETO_BB_API_PIX_URL parameter, with the
			// QR-code resource path added.
			final String url = String.format("%s/arrecadacao-qrcodes?gw-dev-app-key=%s", bbUtilsService.getParametro(BOLETO_BB_API_PIX_URL), devAppKey);
			GerarQrCodePixBBRequestDTO dto = GerarQrCodePixBBRequestDTO.from(bloqueto);
			BbOauth oAauth = bbUtilsService.montarOauthBB(IntegracaoTokenOperation.BOLETO, new HashMap<>(), "pix.arrecadacao-requisicao pix.arrecadacao-info", convenio);
			var headers = bbUtilsService.criarHeaders(oAauth);
			var requestEntity = new HttpEntity<>(dto, headers);
			integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
			integracaoBoletoPixLog.setUrlRequest(url);
			integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
			GerarQrCodePixBBResponseDTO response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, GerarQrCodePixBBResponseDTO.class).getBody();
			integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
			IntegracaoPixResponseDTO resultDto = new IntegracaoPixResponseDTO();
			resultDto.setTextoQrCode(response.getQrCode());
			resultDto.setTxid(response.getCodigoConciliacaoSolicitante());
			// Side effect: the bank's reconciliation code is written onto the passed boleto as its
			// Pix txid, as well as returned in the result.
			bloqueto.setTxidPix(response.getCodigoConciliacaoSolicitante());
			return resultDto;
		} catch (RestException e) {
			GerarQrCodePixBBResponseDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), GerarQrCodePixBBResponseDTO.class);
			// When the error body parses into a non-empty error list, the bank's status and
			// concatenated messages are rethrown without the cause; otherwise the fallback below
			// always reports 500 regardless of the bank's status.
			if(Objects.nonNull(dtoErros) && dtoErros.hasErro()) {
				integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
				integracaoBoletoPixLog.setJsonResponse(e.getMessage());
				throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado());
			}
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} catch(Exception e) {			
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
		}		
	}
	
	/**
	 * Queries a Pix payment by end-to-end id on the cobrança endpoint whose base URL is given by
	 * the caller (getPagamento passes the BOLETO_BB_CONSULTA_PG_COBRANCA parameter), appending the
	 * id as a path segment.
	 */
	public ConsultaPixResponseDTO getPagamentoCobrancaByE2E(String endToEndIdentification, String parametroCosultaPagamento, Convenio convenio) {
		var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PIX_E2E);		
		try {
			integracaoBoletoPixLog.setCodigoE2E(endToEndIdentification);
			final String devAppKey = bbUtilsService.getDevAppKey(convenio, new HashMap<>());
			final String url = String.format("%s/%s?gw-dev-app-key=%s", parametroCosultaPagamento, endToEndIdentification, devAppKey);
			BbOauth oAauth = bbUtilsService.montarOauthBB(IntegracaoTokenOperation.BOLETO, new HashMap<>(), "cobrancas.boletos-requisicao cobrancas.boletos-info cobrancas.convenio-requisicao", convenio);
			var headers = bbUtilsService.criarHeaders(oAauth);
			var requestEntity = new HttpEntity<>(headers);
			var httpMethod = HttpMethod.GET;
			// The GET entity has headers only, so the stored request JSON is the serialization of
			// a null body, the text null.
			integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
			integracaoBoletoPixLog.setUrlRequest(url);
			integracaoBoletoPixLog.setHttpMethod(httpMethod);
			ConsultaPagCobrancaPixResponseBBDTO response = restTemplate.exchange(url, httpMethod, requestEntity, ConsultaPagCobrancaPixResponseBBDTO.class).getBody();
			integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
			// The log records the txid found in the response, tying the end-to-end id to its
			// charge.
			integracaoBoletoPixLog.setTxid(response.getTxid());
			return response.toConsultaPixResponseDTO();
		} catch (RestException e) {
			ConsultaPagCobrancaPixResponseBBDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), ConsultaPagCobrancaPixResponseBBDTO.class);
			if(Objects.nonNull(dtoErros) && dtoErros.hasErro()) {
				integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
				integracaoBoletoPixLog.setJsonResponse(e.getMessage());
				throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado());
			}
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			// Unlike generateQrCodePix, the fallback keeps the bank's original HTTP status rather
			// than forcing 500.
			throw new RestException(e.getStatus(), e.getMessage(), e);
		} catch(Exception e) {			
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
		}
	}
	
	/**
	 * Public entry point for the end-to-end query; it passes no convenio, so key and token lookup
	 * in bbUtilsService run with a null convenio.
	 */
	@Override
	public ConsultaPixResponseDTO getPagamentoByE2E(String endToendIdentification) {
		return this.getPagamentoByE2E(endToendIdentification, null);
	}

	private ConsultaPixResponseDTO getPagamentoByE2E(String endToendIdentification, Convenio convenio) {
		var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PIX_E2E);		
		try {
			integracaoBoletoPixLog.setCodigoE2E(endToendIdentification);
			final String devAppKey = bbUtilsService.getDevAppKey(convenio, new HashMap<>());
			// Uses the Pix arrecadação payments resource under BOLETO_BB_API_PIX_URL, with the
			// end-to-end id as the last path segment.
			final String url = String.format("%s/arrecadacao-qrcodes/pagamentos/%s?gw-dev-app-key=%s", bbUtilsService.getParametro(BOLETO_BB_API_PIX_URL), endToendIdentification, devAppKey);
			BbOauth oAauth = bbUtilsService.montarOauthBB(IntegracaoTokenOperation.BOLETO, new HashMap<>(), "pix.arrecadacao-requisicao pix.arrecadacao-info", convenio);
			var headers = bbUtilsService.criarHeaders(oAauth);
			var requestEntity = new HttpEntity<>(headers);
			var httpMethod = HttpMethod.GET;
			integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
			integracaoBoletoPixLog.setUrlRequest(url);
			integracaoBoletoPixLog.setHttpMethod(httpMethod);
			ConsultaPagamentoPixResponseBBDTO response = restTemplate.exchange(url, httpMethod, requestEntity, ConsultaPagamentoPixResponseBBDTO.class).getBody();
			integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
			// For this endpoint the txid is the receiver's reconciliation code, which
			// resolverPagamento then uses for a second query by txid.
			integracaoBoletoPixLog.setTxid(response.getCodigoConciliacaoRecebedor());
			return response.toConsultaPixE2EResponseDTO();
		} catch (RestException e) {
			ConsultaPagamentoPixResponseBBDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), ConsultaPagamentoPixResponseBBDTO.class);
			if(Objects.nonNull(dtoErros) && dtoErros.hasErro()) {
				integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
				integracaoBoletoPixLog.setJsonResponse(e.getMessage());
				throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado());
			}
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(e.getStatus(), e.getMessage(), e);
		} catch(Exception e) {			
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
		}
	}	
	
	/**
	 * Public entry point for the txid query without a convenio; the private overload does the
	 * work.
	 */
	@Override
	public ConsultaPixResponseDTO getPagamentoByTxid(String txid, String numeroConvenio) {		
		return this.getPagamentoByTxid(txid, numeroConvenio, null);
	}
	
	private ConsultaPixResponseDTO getPagamentoByTxid(String txid, String numeroConvenio, Convenio convenio) {		
		var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PIX_TXID);		
		try {
			integracaoBoletoPixLog.setTxid(txid);
			final String devAppKey = bbUtilsService.getDevAppKey(convenio, new HashMap<>());
			// numeroConvenio travels as a query parameter next to the dev app key; it is inserted
			// as given, so a null value produces the text null in the URL.
			final String url = String.format("%s/arrecadacao-qrcodes/%s?numeroConvenio=%s&gw-dev-app-key=%s", bbUtilsService.getParametro(BOLETO_BB_API_PIX_URL), txid, numeroConvenio, devAppKey);
			BbOauth oAauth = bbUtilsService.montarOauthBB(IntegracaoTokenOperation.BOLETO, new HashMap<>(), "pix.arrecadacao-requisicao pix.arrecadacao-info", convenio);
			var headers = bbUtilsService.criarHeaders(oAauth);
			var requestEntity = new HttpEntity<>(headers);
			var httpMethod = HttpMethod.GET;
			integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
			integracaoBoletoPixLog.setUrlRequest(url);
			integracaoBoletoPixLog.setHttpMethod(httpMethod);
			ConsultaQrCodePagamentoPixResponseBBDTO response = restTemplate.exchange(url, httpMethod, requestEntity, ConsultaQrCodePagamentoPixResponseBBDTO.class).getBody();
			integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
			ConsultaPixResponseDTO responseDTO = response.toConsultaPixE2EResponseDTO();
			// The txid and the payment-found flag are set after mapping, because reaching this
			// point means the bank returned a payment for this txid.
			responseDTO.setTxid(txid);
			responseDTO.setPagamentoEncontrado(SimNao.SIM.getSigla());
			// The guide code returned by the bank is looked up as a local barcode; when a boleto
			// matches, its id, entity, year and number are added, otherwise those fields stay
			// unset.
			Optional<Bloqueto> boleto = bloquetoService.findByCodigoBarras(response.getCodigoGuiaRecebimento());
			if (boleto.isPresent()) {
				responseDTO.setIdkeyBoleto(boleto.get().getId());
				responseDTO.setEntidadeBoleto(boleto.get().getEntidade());
				responseDTO.setExercicioBoleto(boleto.get().getExercicioBloqueto());
				responseDTO.setNumeroBoleto(boleto.get().getBloqueto());
			}
        	return responseDTO;
		} catch (RestException e) {	
			ConsultaPagamentoPixResponseBBDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), ConsultaPagamentoPixResponseBBDTO.class);
			if(Objects.nonNull(dtoErros) && dtoErros.hasErro()) {
				integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
				integracaoBoletoPixLog.setJsonResponse(e.getMessage());
				throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado());
			}
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(e.getStatus(), e.getMessage(), e);
		} catch(Exception e) {
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
		}
	}	
	
    /**
     * Public entry point for the nosso número query without a convenio.
     */
    @Override
    public ConsultaPixResponseDTO getPagamentoByNossoNumero(String nossoNumero, String numeroConvenio) {
        return this.getPagamentoByNossoNumero(nossoNumero, numeroConvenio, null);
    }
	
//  O nosso número é enviado com no mínimo 3 zeros à esquerda; quando não os tiver, eles são acrescentados.
    private ConsultaPixResponseDTO getPagamentoByNossoNumero(String nossoNumero, String numeroConvenio, Convenio convenio) {
    	// An empty or null nosso número fails here, before any log is created, so this case writes
    	// no integration log row.
    	if(StringUtils.isEmpty(nossoNumero)) {
			throw new EloValidationException("Para consulta por nosso número, o nosso número deve ser informado.");
    	}
		// Adds the prefix only when it is missing: 12345 becomes 00012345 and 00012345 stays
		// unchanged, while 00123, which has only two leading zeros, becomes 00000123.
		String finalNossoNumero = Optional.ofNullable(nossoNumero)
	            .map(n -> n.startsWith(ZEROS) ? n : ZEROS.concat(n))
	            .orElse(null);
    	var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PIX_NOSSO_NUMERO);		
        try {
        	final String devAppKey = bbUtilsService.getDevAppKey(convenio, new HashMap<>());
        	// This query goes to the boleto emission base URL, not to the Pix URL, with the padded
        	// nosso número as a path segment.
        	final String url = String.format("%s/%s?numeroConvenio=%s&gw-dev-app-key=%s", bbUtilsService.getParametro(BOLETO_BB_EMISSAO), finalNossoNumero, numeroConvenio, devAppKey);
        	BbOauth oAauth = bbUtilsService.montarOauthBB(IntegracaoTokenOperation.BOLETO, new HashMap<>(), "cobrancas.boletos-requisicao cobrancas.boletos-info cobrancas.convenio-requisicao", convenio);
        	var headers = bbUtilsService.criarHeaders(oAauth);
        	var requestEntity = new HttpEntity<>(headers);
			var httpMethod = HttpMethod.GET;
        	integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
			integracaoBoletoPixLog.setUrlRequest(url);
			integracaoBoletoPixLog.setHttpMethod(httpMethod);
        	ConsultaBoletoBBPixResponseDTO response = restTemplate.exchange(url, httpMethod, requestEntity, ConsultaBoletoBBPixResponseDTO.class).getBody();
			integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
			// The txid comes from the local boleto found by the nosso número as passed in, before
			// padding; when no boleto matches, an EloValidationException is raised after the bank
			// call has already been logged.
			String txid = bloquetoService.findByNossoNumero(nossoNumero)
				    .map(Bloqueto::getTxidPix)
				    .orElseThrow(() -> new EloValidationException("Boleto não encontrado para o nosso número informado."));
			return response.toConsultaPixResponseDTO(txid);
		} catch (RestException e) {
			ConsultaBoletoBBPixResponseDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), ConsultaBoletoBBPixResponseDTO.class);
			if(Objects.nonNull(dtoErros) && dtoErros.hasErro()) {
				integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
				integracaoBoletoPixLog.setJsonResponse(e.getMessage());
				throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado());
			}
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(e.getStatus(), e.getMessage(), e);
		} catch(Exception e) {
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
		}
	}	

	@Override
	public ConsultaPixResponseDTO getPagamento(Optional<String> txid, Optional<String> endToendIdentification, Optional<String> nossoNumero, Convenio convenio) {
		// The cobrança query parameter is read once per call; when it has a value, end-to-end
		// lookups go to that endpoint instead of the Pix arrecadação one.
		String parametroCobranca = this.parametroGeralService.getParamValueAsString(ParametroGeralEnum.BOLETO_BB_CONSULTA_PG_COBRANCA, ModuloEnum.MODULO_TRIBUTARIO.getValue());
		ConsultaPixResponseDTO pagamento = resolverPagamento(txid, endToendIdentification, nossoNumero, convenio, parametroCobranca);
		// Boleto details are added only when the resolved payment carries a txid; fillBoleto
		// receives the lookup result even when it is empty.
		if(!StringUtils.isEmpty(pagamento.getTxid())) {
			Optional<Bloqueto> bloqueto = this.bloquetoService.findByTxid(pagamento.getTxid());
			pagamento.fillBoletoInfo(bloqueto);
		}
		return pagamento;
	}

	/**
	 * Precedence: end-to-end id with the cobrança parameter set, then end-to-end id alone, then
	 * nosso número, then txid. If both an end-to-end id and a txid are given, the txid is ignored;
	 * if none has a non-empty value, a validation error is thrown.
	 */
	private ConsultaPixResponseDTO resolverPagamento(Optional<String> txid, Optional<String> e2e, Optional<String> nossoNumero, Convenio convenio, String parametroCobranca) {
	    if (!parametroCobranca.isEmpty() && e2e.isPresent() && !StringUtils.isEmpty(e2e.get())) {
	        return this.getPagamentoCobrancaByE2E(e2e.get(), parametroCobranca, convenio);
	    }
	    if(e2e.isPresent() && !StringUtils.isEmpty(e2e.get())) {
	    	// Two remote calls: the end-to-end query yields the txid, which is then used for a
	    	// full txid query that also fills the boleto link.
	    	ConsultaPixResponseDTO pagamentoByE2E = this.getPagamentoByE2E(e2e.get(), convenio);
		    return this.getPagamentoByTxid(pagamentoByE2E.getTxid(), convenio.getNumeroConvenio(), convenio);
	    }
	    if (nossoNumero.isPresent() && !StringUtils.isEmpty(nossoNumero.get())) {
           return this.getPagamentoByNossoNumero(nossoNumero.get(), convenio.getNumeroConvenio(), convenio);
        }
	    if (txid.isPresent() && !StringUtils.isEmpty(txid.get())) {
	    	return this.resolverPagamentoPorTxid(txid.get(), convenio);
	    }
	    throw new EloValidationException("Para consulta de pagamento por PIX, é necessário informar ao menos um dos seguintes parâmetros: txid, endToendIdentification ou nossoNumero.");
	}
	
    /**
     * The non-empty check repeats the caller's test so this method is also correct when called
     * directly.
     */
    private ConsultaPixResponseDTO resolverPagamentoPorTxid(String txid, Convenio convenio) {
    	if (StringUtils.isEmpty(txid)) {
			throw new EloValidationException("Para consulta por txid, o txid deve ser informado.");
    	}
        // For convenios marked as hybrid boleto-with-Pix, the payment is read through the boleto
        // query by nosso número of the local boleto that owns the txid; Boolean.TRUE.equals treats
        // a null flag as non-hybrid.
        if (Boolean.TRUE.equals(convenio.getBoletoHibridoComPix())) {
        	return this.bloquetoService.findByTxid(txid)
        			.map(b -> this.getPagamentoByNossoNumero(b.getNossoNumero(), convenio.getNumeroConvenio(), convenio))
                    .orElseThrow(() -> new EloValidationException("Boleto não encontrado para o txid informado."));
        } else {
        	return this.getPagamentoByTxid(txid, convenio.getNumeroConvenio(), convenio);
        }
    }


	@Override
	public ResultadoCancelamentoBoletoDTO cancelarBoleto(Bloqueto boleto) {
		var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CANCELAR_BOLETO);		
		try {
			integracaoBoletoPixLog.setBloqueto(boleto.getId());
			integracaoBoletoPixLog.setDataIntegracao(LocalDateTime.now());
			String nossoNumero = boleto.getNossoNumero();
			// Same three-zero prefix rule as the nosso número query: 98765 is sent as 00098765.
			if (!nossoNumero.startsWith(ZEROS)) {
				nossoNumero = ZEROS.concat(nossoNumero);
			}
			Convenio convenio = boleto.getModeloBloqueto().getConvenio();
			final String devAppKey = bbUtilsService.getDevAppKey(convenio, new HashMap<>());
			final String url = String.format("%s/%s/baixar?gw-dev-app-key=%s", bbUtilsService.getParametro(BOLETO_BB_EMISSAO), nossoNumero, devAppKey);
			// Cancellation uses its own token operation, BOLETO_CANCELAMENTO, while keeping the
			// same boleto scopes.
			BbOauth oAauth = bbUtilsService.montarOauthBB(IntegracaoTokenOperation.BOLETO_CANCELAMENTO, new HashMap<>(), "cobrancas.boletos-requisicao cobrancas.boletos-info cobrancas.convenio-requisicao", convenio);
			var headers = bbUtilsService.criarHeaders(oAauth);
			// The POST body holds only the convenio number; the boleto itself is identified by the
			// nosso número in the path.
			Map<String, Object> body = new HashMap<>();
			body.put("numeroConvenio", convenio.getNumeroConvenio());
			var requestEntity = new HttpEntity<>(body, headers);
			integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
			integracaoBoletoPixLog.setUrlRequest(url);
			integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);
			JsonNode response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, JsonNode.class).getBody();
			integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
			return ResultadoCancelamentoBoletoDTO.fromJsonNodeBB(response);
		} catch (RestException e) {
			CancelamentoBoletoBBDTO dtoErros = bbUtilsService.converteErroResposta(e.getMessage(), CancelamentoBoletoBBDTO.class);
			String descricaoErros = ofNullable(dtoErros)
					.filter(CancelamentoBoletoBBDTO::hasErro)
					.map(CancelamentoBoletoBBDTO::getErrosConcatenado).orElse(e.getMessage());
			// The raw error body and the parsed description are recorded in the log before
			// deciding whether this error counts as success.
			integracaoBoletoPixLog.setJsonResponse(e.getMessage());
			integracaoBoletoPixLog.setDescricaoErro(descricaoErros);
			
			// A 404 that reports the boleto as already written off returns a cancelled result
			// instead of failing, so repeating a cancellation is harmless; the log still stores
			// the error text.
			if (isBoletoJaBaixadoOuCancelado(e, dtoErros)) {
				log.info("Boleto {} já estava baixado/cancelado no Banco do Brasil (código {}), tratando como cancelamento efetivado.", boleto.getId(), CODIGO_ERRO_BOLETO_JA_CANCELADO);
                return ResultadoCancelamentoBoletoDTO.isCancelado();
            }
			
			// The rethrow keeps the raw message, so the parsed description reaches only the log,
			// not the caller.
			throw new RestException(e.getStatus(), e.getMessage(), e);
		} catch (Exception e) {
			log.error("Erro ao integrar o boleto com o banco do brasil", e);
			integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
			throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			this.salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
		}
	}
	
	/**
	 * All three conditions must hold: status 404, a parsed error DTO and a non-empty error list.
	 * The code match is by prefix and skips errors without a code.
	 */
	private boolean isBoletoJaBaixadoOuCancelado(RestException e, CancelamentoBoletoBBDTO dtoErros) {
        if (HttpStatus.NOT_FOUND.equals(e.getStatus()) && dtoErros != null && dtoErros.hasErro()) {
            return dtoErros.getErrors().stream()
                    .anyMatch(erro -> erro.getCode() != null && erro.getCode().startsWith(CODIGO_ERRO_BOLETO_JA_CANCELADO));
        }
        return false;
    }

	/**
	 * A new TransactionTemplate is built per call with the REQUIRES_NEW definition. Exceptions are
	 * only logged, because this runs in finally blocks and a thrown exception there would replace
	 * the method's own result or exception.
	 */
	private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
		TransactionTemplate txTemplate = new TransactionTemplate(this.transactionManager, this.transactionDefinition);
		try {
			txTemplate.execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Stores an error record with the serialized request body, the response text and the given
	 * details in its own transaction; as with the log, failures are logged and swallowed so they
	 * never mask the emission error.
	 */
	private void saveRespostaErro(HttpEntity<EmissaoBoletoBBDTO> request, String response, Bloqueto boleto, String observacao) {
		TransactionTemplate txTemplate = new TransactionTemplate(this.transactionManager, this.transactionDefinition);
		try {
			txTemplate.execute(new TransactionCallback<ErroBoletoRegistroOnline>() {
				public ErroBoletoRegistroOnline doInTransaction(TransactionStatus status) {
					try {
			            ErroBoletoRegistroOnline erroRegistroBoletoOnlineEntity = new ErroBoletoRegistroOnline();
			            // A null request, when emission failed before the entity was built, is
			            // stored as a null request column instead of serialized bytes.
			            erroRegistroBoletoOnlineEntity.setRequest(Objects.nonNull(request) ? mapper.writeValueAsBytes(request.getBody()) : null);
			            // The response text is stored as bytes in the platform default charset.
			            erroRegistroBoletoOnlineEntity.setResponse(ofNullable(response).map(String::getBytes).orElse(null));
			            erroRegistroBoletoOnlineEntity.setDataHoraIntegracao(LocalDateTime.now());
			            erroRegistroBoletoOnlineEntity.setIdBoleto(boleto.getId());
			            erroRegistroBoletoOnlineEntity.setDetalhes(observacao);
			            return erroBoletoRegistradoOnlineRepository.save(erroRegistroBoletoOnlineEntity);
			        } catch (Exception e) {
			        	log.error(e.getMessage(), e);
			            return null;
			        }
				}
			});
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	@Override
	public void beforeGenerateBoleto(Bloqueto boleto) {
		// Generates only when the nosso número is null, empty or whitespace, so a boleto that
		// already has one keeps it and its check digit on re-emission.
		if(StringUtils.isBlank(boleto.getNossoNumero())) {
			final CodigoBarrasDTO codigoBarrasDTO = this.generateNossoNumero(boleto);
			boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
			boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
		}
	}
	
	/**
	 * Concatenates the convenio number left-padded with zeros to 7 digits, the entity, the third
	 * and fourth characters of the year, and the first 7 characters of the boleto number
	 * left-padded to 7. Example: convenio 12345, entity 1, year 1234, boleto 98765 gives 0012345 +
	 * 1 + 34 + 0098765 = 00123451340098765. A year string shorter than four characters throws.
	 */
	private String gerarNossoNumero(Bloqueto boleto) {
		return StringUtils.leftPad(boleto.getModeloBloqueto().getConvenio().getNumeroConvenio(), 7, "0")
				+ boleto.getEntidade() 
				+ boleto.getExercicioBloqueto().toString().substring(2, 4) 
				+ StringUtils.leftPad(StringUtils.substring(boleto.getBloqueto().toString(), 0, 7), 7, "0");
	}
	
	/**
	 * The check digit is the mod-11 result, with any value above 9 replaced by 0, so a result of
	 * 10 becomes 0 and the digit is always a single character.
	 */
	private String gerarDVNossoNumero(String nossoNumero) {
		Integer nossoNumeroDV = GeradorDigitoVerificador.geradorDigitoVerificadorMod11(nossoNumero);
		if (nossoNumeroDV > 9) {
			nossoNumeroDV = 0;
		}
		return String.valueOf(nossoNumeroDV);
	}

	/**
	 * Identifies the barcode layout this integration produces, the bank's boleto with a 7-position
	 * convenio, matching the 7-digit convenio padding in gerarNossoNumero.
	 */
	@Override
	public TipoCodigoBarras getTipoCodigoBarras() {
		return TipoCodigoBarras.BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES;
	}

	@Override
	public Long getCodigoBanco() {
		return Banco.CODIGO_BANCO_BRASIL;
	}

	/**
	 * Global parameter keys that must be configured before this integration can emit boletos: dev
	 * app key, emission URL and the three OAuth settings.
	 */
	@Override
	public List<String> getParametrosObrigatorios() {
		return List.of("BOLETO_BB_API_DEV_APP_KEY", 
				"BOLETO_BB_EMISSAO",
				"BOLETO_BB_OAUTH_CLIENTID",
				"BOLETO_BB_OAUTH_CLIENTSECRET",
				"BOLETO_BB_OAUTH_URL");
	}

	@Override
	public CodigoBarrasDTO generateNossoNumero(Bloqueto boleto) {
		// The year is checked first because gerarNossoNumero dereferences it and would otherwise
		// fail with a null pointer instead of a readable validation message.
		if(Objects.isNull(boleto.getExercicioBloqueto())) {
			throw new EloValidationException("É necessário o exercício do bloqueto para gerar o nosso número.");
		}
		CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
		log.debug("Iniciou a geração do nosso número para o BB");
		codigoBarrasDTO.setNossoNumero(gerarNossoNumero(boleto));
		// The check digit is computed from the nosso número just generated, so both values in the
		// returned DTO always belong together.
		codigoBarrasDTO.setDvNossoNumero(gerarDVNossoNumero(codigoBarrasDTO.getNossoNumero()));
		log.debug("Finalizou a geração do nosso número para o BB");
		log.debug("NOSSONUMERO + DIV BB: {}/{}", codigoBarrasDTO.getNossoNumero(), codigoBarrasDTO.getDvNossoNumero());
		return codigoBarrasDTO;
	}
}
