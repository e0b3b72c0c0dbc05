/*
 * Imports Pix payments received on Bradesco agreements and turns them into automatic settlement
 * records inside an open PIX payment batch, and registers or removes the bank's payment webhook.
 * Polling goes through importarPixPago, which calls getPixPagos page by page over mutual-TLS with
 * an OAuth token, then matches each payment to a bloqueto and builds a BaixaAutomaticaDetalhe.
 * Webhook payloads go through processarPixPagosWebHook, which either follows the same batch path
 * or pays the matched bloqueto's parcels directly. One IntegracaoPixPagoLog collects one detail
 * per payment and is saved in finally blocks through a REQUIRES_NEW transaction. Each HTTP call
 * also writes its own IntegracaoBoletoPixLog.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bradesco;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoDetalhe;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosIntegracaoOauth;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.BradescoOauthDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.BradescoPixPagoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.BradescoPixPagoPaginacaoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.BradescoPixPagoResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.CertificadoBradescoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.DadosWebHookBradescoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.DocumentoBradescoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.WebHookBradescoRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.WebHookErrosResponseBradescoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.WebHookResponseBradescoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TipoMensagemService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoleto;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;
import br.com.ralronex.tributos.util.AmbienteUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.util.UriComponentsBuilder;

import static java.lang.Boolean.FALSE;
import static java.math.BigDecimal.ZERO;

/**
 * Bradesco implementation chosen by accept; getParametro and salvarIntegracaoBoletoPixLog used
 * below come from its supertypes, not from this class.
 */
@Slf4j
@Service
public class BradescoPixPagoService extends IntegracaoBoleto implements IntegracaoPixPagoService {

    /**
     * Year, month, day, underscore, hour, minute, second, so batch file names sort by time; used
     * only in createPagamentoLote.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * The %s is filled with the BOLETO_BRADESCO_OAUTH_URL parameter in requestPixWebHook to form
     * the registration endpoint.
     */
    private static final String URL_CADASTRO_WEBHOOK = "%s/boleto/cobranca-webhook/v1/cadastrar";
    /**
     * The %s is this application's current URL and the %d is the agreement id, so each agreement
     * gets its own callback path for the bank to post payments to.
     */
    private static final String URL_RECEBIMENTO_WEBHOOK = "%s/api/integracao-boleto/%d/webhook/pix";
    private static final String OAUTH_GRANT_TYPE = "grant_type";
    private static final String CLIENT_CREDENTIALS = "client_credentials";
    private static final String OAUTH_CLIENT_SECRET = "client_secret";
    private static final String OAUTH_CLIENT_ID = "client_id";
    /**
     * Branch segment of the beneficiary CNPJ, sent as the fixed filial when registering the
     * webhook.
     */
    private static final String FILIAL_CNPJ_BENEFICIARIO = "0001";
    /**
     * Sent as the "uses webhook" flag when activating; UTILIZA_WEBHOOK_NAO is sent when
     * deactivating.
     */
    private static final String UTILIZA_WEBHOOK_SIM = "S";
    private static final String UTILIZA_WEBHOOK_NAO = "N";

    private final ConfigurableEnvironment environment;
    private final ObjectMapper objectMapper;
    private final ContextService contextService;
    private final BloquetoService boletoService;
    private final DebitoParcelaService debitoParcelaService;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW, so salvarIntegracaoBoletoPixPagoLog commits the log in its own transaction
     * even when the caller's transaction rolls back.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final TipoMensagemService tipoMensagemService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final PagamentoLoteService pagamentoLoteService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final BradescoAutenticacaoService bradescoAutenticacaoService;
    /**
     * Path of the Pix query endpoint, appended to the BOLETO_BRADESCO_API_PIX_URL parameter in
     * builderUrlPixPago.
     */
    private static final String URL_API_PIX_CONSULTA = "/v2/pix";
    /**
     * Query parameter names of the Pix query API: page index, page size and the start and end of
     * the time window.
     */
    private static final String QUERY_PARAM_PAGINACAO_PAGINA_ATUAL = "paginacao.paginaAtual";
    private static final String QUERY_PARAM_PAGINACAO_ITENS_PAGINA = "paginacao.itensPorPagina";
    private static final String QUERY_PARAM_DATA_INICIO = "inicio";
    private static final String QUERY_PARAM_DATA_FIM = "fim";
    /**
     * Writes the colons already percent-encoded as %3A and appends a literal Z; the value is
     * formatted as given, with no zone conversion.
     */
    private static final DateTimeFormatter FORMATO_DATA_HORA_API = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH'%3A'mm'%3A'ss'Z'");


    /**
     * The superclass gets its own REQUIRES_NEW definition so its call logs are also committed
     * independently of the caller.
     */
    public BradescoPixPagoService(List<IntegracaoTokenService> integracaoTokenServices,
                                  ParametroGeralService parametroGeralService,
                                  IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository,
                                  PlatformTransactionManager transactionManager,
                                  ConfigurableEnvironment environment, ObjectMapper objectMapper, ContextService contextService,
                                  BloquetoService boletoService,
                                  DebitoParcelaService debitoParcelaService,
                                  IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository,
                                  TipoMensagemService tipoMensagemService,
                                  BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
                                  PagamentoLoteService pagamentoLoteService,
                                  ValidaDataMovimentacaoService validaDataMovimentacaoService,
                                  BradescoAutenticacaoService bradescoAutenticacaoService) {
        super(integracaoTokenServices, parametroGeralService, integracaoBoletoPixLogRepository, transactionManager, new DefaultTransactionDefinition(TransactionTemplate.PROPAGATION_REQUIRES_NEW));
        this.environment = environment;
        this.objectMapper = objectMapper;
        this.contextService = contextService;
        this.boletoService = boletoService;
        this.debitoParcelaService = debitoParcelaService;
        this.transactionManager = transactionManager;
        this.integracaoPixPagoLogRepository = integracaoPixPagoLogRepository;
        this.tipoMensagemService = tipoMensagemService;
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
        this.pagamentoLoteService = pagamentoLoteService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
        this.bradescoAutenticacaoService = bradescoAutenticacaoService;
    }

    @Override
    public Boolean accept(Convenio convenio) {
        // Matches on the bank id only, so every Bradesco agreement is handled here whatever its
        // other settings.
        return Banco.CODIGO_BRADESCO.equals(convenio.getBanco().getId());
    }

    /**
     * Polling entry point: fetches every page for the reference date, turns matched and not yet
     * imported payments into settlements, and saves them into the agreement's open batch for that
     * date.
     */
    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        // The log is built before the try so the finally block can save it on every path,
        // including the early return and failures.
        IntegracaoPixPagoLog integracaoPixPagoLog = builderLog(convenio, dataReferencia);
        Long entidade = contextService.getEntidadePrincipal();
        ImportacaoPixPagoResultadoDTO resultado = new ImportacaoPixPagoResultadoDTO();

        try {
            // The two-argument overload asks for page 0; later pages are fetched in the loop
            // below.
            BradescoPixPagoResponseDTO pixPagos = this.getPixPagos(dataReferencia, entidade);

            BradescoPixPagoPaginacaoDTO paginacao = pixPagos.getParametros().getPaginacao();
            integracaoPixPagoLog.setQuantidadeRegistros(paginacao.getQuantidadeTotalDeItens());

            // No payments for the date: the result reports no records, and the finally block still
            // saves the log with a count of zero.
            if (paginacao.getQuantidadeTotalDeItens().equals(0)) {
                resultado.setPossuiRegistros(FALSE);
                return resultado;
            }

            List<BaixaAutomaticaDetalhe> itensGerados = new ArrayList<>();
            itensGerados.addAll(processarPixPagos(pixPagos.getPix(), integracaoPixPagoLog));

            // Pages are zero-based and page 0 is already processed, so the loop fetches 1 to
            // total-1; with 250 items at 100 per page there are 3 pages and pages 1 and 2 are
            // fetched.
            if (paginacao.getQuantidadeDePaginas() > 1) {
                Integer totalPaginas = paginacao.getQuantidadeDePaginas();
                for (Integer pagina = 1; pagina < totalPaginas; pagina++) {
                    BradescoPixPagoResponseDTO respostaPagina = this.getPixPagos(dataReferencia, pagina, entidade);
                    itensGerados.addAll(processarPixPagos(respostaPagina.getPix(), integracaoPixPagoLog));
                }
            }

            // Based on settlements generated, not on items returned, so a date whose payments were
            // all imported before reports false even though the API returned items.
            resultado.setPossuiRegistros(!itensGerados.isEmpty());
            integracaoPixPagoLog.setQuantidadeBaixasGeradas(itensGerados.size());

            // A batch is looked up or created only when there is something to save, so an empty
            // import neither validates the movement date nor creates a batch.
            if (!itensGerados.isEmpty()) {
                PagamentoLote lote = this.getPagamentoLote(convenio, dataReferencia, entidade, resultado);
                resultado.setDadosLote(lote.getId());
                // Seeded with the last sequence already used in the batch; salvarItensGerados
                // increments before each use, so if the last is 5 the new items get 6, 7 and so
                // on.
                AtomicLong sequencia = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                this.salvarItensGerados(itensGerados, lote, sequencia);
            }

        } catch (Exception e) {
            // The message and full stack trace are stored on the log before rethrowing, so the
            // saved log explains the failure.
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            integracaoPixPagoLog.setErro(mensagemErro);
            throw e;
        } finally {
            this.salvarIntegracaoBoletoPixPagoLog(integracaoPixPagoLog);
        }

        return resultado;
    }

    /**
     * Webhook entry point: rejects agreements that are not enabled, parses the payload, sets the
     * reference date from the first payment and dispatches to the batch or direct-payment path.
     */
    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio,IntegracaoPixPagoLog integracaoPixPagoLog) {
        log.debug("Dados Recebidos {}", pixPagos);
        // Only an explicit FALSE is rejected here; a null flag passes this check.
        if (Boolean.FALSE.equals(convenio.getWebhookPixAtivo())){
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        }
        // Also rejected when the agreement does not allow webhooks or belongs to another bank,
        // because the URL carries the agreement id chosen by the caller.
        if (Boolean.FALSE.equals(convenio.permiteWebhook()) || !Banco.CODIGO_BRADESCO.equals(convenio.getBanco().getId())){
            throw ConvenioBancoValidationException.bancoNaoPermiteWebHook(convenio);
        }

        List<DadosWebHookBradescoDTO> dadosWebHookBradescoDTO = DadosWebHookBradescoDTO.from(pixPagos);

        // An empty payload returns the log with zero records; this path does not save the log, so
        // the caller must.
        if (dadosWebHookBradescoDTO.isEmpty()) {
            integracaoPixPagoLog.setQuantidadeRegistros(0);
            log.debug("Nao retornou pix para serem processados {}", pixPagos);
            return integracaoPixPagoLog;
        }

        // The date comes from the first payment only; every payment in the same notification is
        // booked under that date's batch.
        LocalDate dataReferencia = getDataReferencia(dadosWebHookBradescoDTO.get(0));
        integracaoPixPagoLog.setDataReferencia(dataReferencia);
        integracaoPixPagoLog.setQuantidadeRegistros(dadosWebHookBradescoDTO.size());

        // Only an explicit TRUE creates batch settlements; FALSE or null pays the bloqueto's
        // parcels directly.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            this.processaLotePagamentoPix(convenio, integracaoPixPagoLog, dadosWebHookBradescoDTO, dataReferencia, contextService.getEntidadePrincipal());
        } else {
            this.processarPixPago(dadosWebHookBradescoDTO, integracaoPixPagoLog);
        }

        return integracaoPixPagoLog;
    }

    /**
     * Flips the bank-side webhook: when the agreement's flag is not TRUE (FALSE or null) it
     * activates, otherwise it deactivates. The agreement's own flag is not changed here.
     */
    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {
        // The certificate belongs to the agreement's registration entity and is used for the
        // mutual-TLS call.
        CertificadoBradescoDTO certificadoBradescoDTO = bradescoAutenticacaoService.getCertificado(convenio.getEntidadeRegistro().getId());
        boolean status = !Boolean.TRUE.equals(convenio.getWebhookPixAtivo());
        if (status) {
            activatePixWebhook(convenio, certificadoBradescoDTO);
        } else {
            deactivePixWebhook(convenio, certificadoBradescoDTO);
        }
    }

    /**
     * OAuth client-credentials form body: grant type, client id and client secret taken from the
     * given credentials.
     */
    @Override
    protected MultiValueMap<String, String> authBodyBuilder(DadosIntegracaoOauth dadosOauth) {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add(OAUTH_GRANT_TYPE, CLIENT_CREDENTIALS);
        body.add(OAUTH_CLIENT_ID, dadosOauth.getClientId());
        body.add(OAUTH_CLIENT_SECRET, dadosOauth.getClientSecret());
        return body;
    }

    /**
     * Bradesco has no payment-file request, so this always throws a validation exception for the
     * agreement.
     */
    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        throw ConvenioBancoValidationException.bancoSemSolicitacaoArquivoPagamento(convenio);
    }

    /**
     * Same for importing a requested payment file: always throws.
     */
    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, Long codigoSolicitacao) {
        throw ConvenioBancoValidationException.bancoSemImportacaoArquivoPagamento(convenio);
    }

    /**
     * GET one page of received Pix payments for the whole day of data, authenticated with the
     * entity's certificate and a token from the Pix query credentials, and maps the JSON into
     * BradescoPixPagoResponseDTO.
     */
    public BradescoPixPagoResponseDTO getPixPagos(LocalDate data, Integer page, Long entidade) {
        // One call log per request, saved in the finally block whatever the outcome.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PIX_RECEBIDOS);

        CertificadoBradescoDTO certificadoBradescoDTO = bradescoAutenticacaoService.getCertificado(entidade);

        // The token uses the Pix query client id and secret parameters, which are separate from
        // the webhook credentials used in requestPixWebHook.
        BradescoOauthDTO oauth = bradescoAutenticacaoService.getOauthBradesco(
            bradescoAutenticacaoService.urlOauthApiPix(),
            ParametroGeralEnum.PIX_BRADESCO_CONSULTA_CLIENTID,
            ParametroGeralEnum.PIX_BRADESCO_CONSULTA_CLIENTSECRET,
            IntegracaoTokenOperation.CONSULTA_PIX
        );

        // The call log is passed in, so header creation can also record on it.
        HttpHeaders headers = bradescoAutenticacaoService.criarHeaders(oauth, certificadoBradescoDTO, integracaoBoletoPixLog);
        // GET without a body; the request JSON recorded below is therefore the serialization of
        // null.
        HttpEntity<Void> request = new HttpEntity<>(null, headers);

        try {
            URI url = builderUrlPixPago(data, page);

            integracaoBoletoPixLog.setJsonRequest(objectMapper.writeValueAsString(request.getBody()));
            integracaoBoletoPixLog.setUrlRequest(url.toString());
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.GET);

            // The RestTemplate is built for each call from the certificate file, password and file
            // name, giving client-certificate TLS.
            JsonNode body = bradescoAutenticacaoService.getRestTemplate(
                certificadoBradescoDTO.getArquivoCertificado(),
                certificadoBradescoDTO.getSenhaCertificado(),
                certificadoBradescoDTO.getNomeArquivo()
            ).exchange(url, HttpMethod.GET, request, JsonNode.class).getBody();

            log.debug("Buscando os pix pagos na url {}.", url);
            log.debug("Retorno da requisção para buscar pix pagos : {} ", body);

            // Jackson mapping errors here surface as JsonProcessingException and are wrapped in a
            // RuntimeException.
            return objectMapper.treeToValue(body, BradescoPixPagoResponseDTO.class);
        } catch (JsonProcessingException e) {
            log.debug("Erro ao traduzir o retorno do método getPixPagos para String: ", e);
            throw new RuntimeException("Erro ao traduzir o retorno do método getPixPagos para String: ", e);
        } catch (HttpStatusCodeException e) {
            log.debug(String.format("Erro ao recuperar a lista de pixPagos %s %s", e.getStatusCode(), e.getMessage()));
            integracaoBoletoPixLog.setDescricaoErro(String.format("%s %s", e.getStatusCode(), e.getMessage()));
            throw new RestException(e.getStatusCode(), String.format("%s: %s", e.getMessage(), e.getResponseBodyAsString()), e);
        } catch (RestException e) {
            log.debug("Exceção Rest . Erro ao recuperar a lista de pixPagos %s", e);
            integracaoBoletoPixLog.setDescricaoErro(String.format("%s %s", e.getStatus(), e.getMessage()));
            throw e;
        } catch (Exception e) {
            log.debug("Exeception Erro ao recuperar a lista de pixPagos %s", e);
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("Erro inesperado ao recuperar pix pagos: %s", e.getMessage()), e);
        } finally {
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }
    
    /**
     * First page, which is page 0 in the bank's paging.
     */
    public BradescoPixPagoResponseDTO getPixPagos(LocalDate data, Long entidade) {
        return getPixPagos(data, 0, entidade);
    }

    /**
     * Registers this application's callback URL for the agreement with the bank; for agreement 7
     * the URL ends in /api/integracao-boleto/7/webhook/pix under the current base URL.
     */
    public void activatePixWebhook(Convenio convenio, CertificadoBradescoDTO dadosCertificadoDTO) {
        String urlWebHookRecebimento = String.format(
            URL_RECEBIMENTO_WEBHOOK,
            AmbienteUtils.getCurrentURL(environment),
            convenio.getId()
        );

        this.requestPixWebHook(
            convenio,
            dadosCertificadoDTO,
            true,
            urlWebHookRecebimento,
            "Erro ao ativar webhook do Pix para o Bradesco"
        );
    }

    /**
     * Deactivation sends no callback URL and the "N" flag through the same request.
     */
    public void deactivePixWebhook(Convenio convenio, CertificadoBradescoDTO dadosCertificadoDTO) {
        this.requestPixWebHook(
            convenio,
            dadosCertificadoDTO,
            false,
            null,
            "Erro ao desativar webhook do Pix para o Bradesco"
        );
    }

    /**
     * Shared POST to the bank's webhook registration endpoint for activation and deactivation;
     * ativar selects the URL and flag sent, and mensagemErro prefixes HTTP error messages.
     */
    private void requestPixWebHook(Convenio convenio, CertificadoBradescoDTO dadosCertificadoDTO,
            boolean ativar, String urlWebHookRecebimento, String mensagemErro) {
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.WEBHOOK_PAGAMENTO);
        
        try {
            // The token uses the collection (cobranca) OAuth URL and the webhook client
            // credentials, not the Pix query ones.
            BradescoOauthDTO oauth = bradescoAutenticacaoService.getOauthBradesco(
                bradescoAutenticacaoService.urlOauthApiCobranca(), 
                ParametroGeralEnum.WEBHOOK_COBRANCA_BRADESCO_CLIENTID, 
                ParametroGeralEnum.WEBHOOK_COBRANCA_BRADESCO_CLIENTSECRET, 
                IntegracaoTokenOperation.WEBHOOK
            );
            
            HttpHeaders headers = bradescoAutenticacaoService.criarHeaders(oauth, dadosCertificadoDTO, integracaoBoletoPixLog);

            String url = String.format(
                URL_CADASTRO_WEBHOOK, 
                bradescoAutenticacaoService.getParametro(ParametroGeralEnum.BOLETO_BRADESCO_OAUTH_URL)
            );

            // The beneficiary CNPJ is split into root and control digits by the authentication
            // service, with the fixed branch "0001".
            DocumentoBradescoDTO documentoBradescoDTO = DocumentoBradescoDTO.builder()
                    .cpfCnpj(bradescoAutenticacaoService.cnpjRaiz(convenio.getEntidadeRegistro().getCnpj()))
                    .filial(FILIAL_CNPJ_BENEFICIARIO)
                    .controle(bradescoAutenticacaoService.cnpjControle(convenio.getEntidadeRegistro().getCnpj()))
                    .build();

            WebHookBradescoRequestDTO dto = WebHookBradescoRequestDTO.from(
                documentoBradescoDTO, 
                ativar ? urlWebHookRecebimento : null, 
                ativar ? UTILIZA_WEBHOOK_SIM : UTILIZA_WEBHOOK_NAO
            );

            HttpEntity<WebHookBradescoRequestDTO> request = new HttpEntity<>(dto, headers);
            
            integracaoBoletoPixLog.setJsonRequest(objectMapper.writeValueAsString(request.getBody()));
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setHttpMethod(HttpMethod.POST);

            JsonNode jsonNode = bradescoAutenticacaoService.getRestTemplate(
                dadosCertificadoDTO.getArquivoCertificado(), 
                dadosCertificadoDTO.getSenhaCertificado(), 
                dadosCertificadoDTO.getNomeArquivo()
            ).exchange(url, HttpMethod.POST, request, JsonNode.class).getBody();

            // The raw response is logged before the error list is checked, so a rejected
            // registration still leaves the bank's answer on the log.
            integracaoBoletoPixLog.setJsonResponse(objectMapper.writeValueAsString(jsonNode));

            // The bank can report errors inside a successful response body; recuperarErrosWebhook
            // turns a non-empty list into an exception.
            WebHookResponseBradescoDTO responseCadastroWebHook = objectMapper.treeToValue(jsonNode, WebHookResponseBradescoDTO.class);
            this.recuperarErrosWebhook(responseCadastroWebHook);

        }  catch (HttpStatusCodeException e) {
            integracaoBoletoPixLog.setDescricaoErro(String.format("%s %s", e.getStatusCode(), e.getMessage()));
            throw new RestException(e.getStatusCode(), String.format("%s: %s", mensagemErro, e.getResponseBodyAsString()), e);

        } catch (RestException e) {
            integracaoBoletoPixLog.setDescricaoErro(String.format("%s %s", e.getStatus(), e.getMessage()));
            throw e;

        } catch (Exception e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(
                HttpStatus.INTERNAL_SERVER_ERROR, 
                String.format("Erro inesperado ao %s webhook do Pix para o Bradesco: %s", ativar ? "ativar" : "desativar", e.getMessage()), 
                e
            );
        } finally {
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    /**
     * Webhook batch path: builds settlements, and only when at least one exists gets the open
     * batch for the date, numbers the items after its last sequence and saves them.
     */
    private void processaLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog log, List<DadosWebHookBradescoDTO> pixpago, LocalDate dataReferencia, Long entidade) {
        try {
            List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = processarPixPagoLote(pixpago, log);
            if (!baixaAutomaticaDetalhes.isEmpty()) {
                // A throwaway result object is passed because the webhook path does not report
                // whether the batch is new.
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO());
                AtomicLong sequence = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequence);
                // Set only when settlements exist, so a notification whose payments were all
                // skipped leaves this count unset.
                log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }

        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            // The log is saved here and also returned to the caller.
            salvarIntegracaoBoletoPixPagoLog(log);
        }
    }

    /**
     * Checks that the entity's daily movement for the date is open before touching batches, then
     * reuses the open batch of this agreement and date or creates one. resultado.loteNovo records
     * which case applied.
     */
    private PagamentoLote getPagamentoLote(Convenio convenio, LocalDate dataReferencia, Long entidade,ImportacaoPixPagoResultadoDTO resultado) {
        this.validaMovimentacao(entidade, dataReferencia);
        Optional<PagamentoLote> loteJaExistente = pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
        resultado.setLoteNovo(loteJaExistente.isEmpty());
        return loteJaExistente.orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia));
    }

    /**
     * Creates an open PIX batch for the current exercise, dated today, with movement and credit
     * dates set to the reference date and the agreement's bank and account; it is saved through
     * PagamentoLoteService.
     */
    public PagamentoLote createPagamentoLote(Convenio convenio, Long entidade, LocalDate dataReferencia) {
        Long exercicio = contextService.getExercicioAtual();

        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);

        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        pagamentoLote.setDataLote(LocalDate.now());

        pagamentoLote.setDataMovimento(dataReferencia);
        pagamentoLote.setDataCredito(dataReferencia);
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.PIX);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setArquivoRetorno(FALSE);
        pagamentoLote.setLoteManual(FALSE);
        pagamentoLote.setNumeroBaixas(0L);
        pagamentoLote.setTipoArquivo(TipoArquivoRetornoPagamento.RETORNO_PIX);
        pagamentoLote.setObservacao("Lote gerado pela importação de pix");

        LocalDateTime now = LocalDateTime.now();
        // The file name combines the reference date with the current clock time, e.g. agreement
        // 123 gives importacao_pix_123_ followed by the reference day and the current time in
        // FORMATO_NOME_ARQUIVO.
        LocalDateTime dataReferenciaComHoraAtual = dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());
        pagamentoLote.setNomeArquivo(String.format("importacao_pix_%d_%s",
                convenio.getConvenio(),
                FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual)
        ));

        return pagamentoLoteService.save(pagamentoLote, null);
    }

    /**
     * The key is entity plus date; the check itself is done by ValidaDataMovimentacaoService.
     */
    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    /**
     * Assigns each settlement a key in the batch (next sequence, batch number, entity, exercise),
     * copies the batch's credit date, payment date, account, agreement and bank, and saves it.
     */
    public void salvarItensGerados(List<BaixaAutomaticaDetalhe> itensGerados, PagamentoLote lote, AtomicLong sequencia) {
        itensGerados.forEach(baixaAutomaticaDetalhe -> {
            BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
            // incrementAndGet runs before use, so the first item gets the seeded value plus one
            // and no sequence is reused within this call.
            id.setSequenciaArquivo(sequencia.incrementAndGet());
            id.setLote(lote.getId().getLote());
            id.setEntidade(lote.getId().getEntidade());
            id.setExercicio(lote.getId().getExercicio());
            baixaAutomaticaDetalhe.setId(id);
            baixaAutomaticaDetalhe.setPagamentoLote(lote);
            baixaAutomaticaDetalhe.setDataCredito(lote.getDataCredito());
            baixaAutomaticaDetalhe.setDataPagamento(lote.getDataMovimento());
            baixaAutomaticaDetalhe.setContaBancaria(lote.getContaBancaria());
            baixaAutomaticaDetalhe.setConvenio(lote.getConvenio());
            baixaAutomaticaDetalhe.setBanco(lote.getBanco());
            baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        });

        // A null count is treated as 0; with 3 existing and 2 new items the batch shows 5. This
        // method does not save the batch after changing it.
        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }

    /**
     * Looks up the IMPORTADO message type once for the whole list; payments that do not match, are
     * duplicates or fail are dropped from the result but keep their detail on the log.
     */
    public List<BaixaAutomaticaDetalhe> processarPixPagoLote(List<DadosWebHookBradescoDTO> listPixPago, IntegracaoPixPagoLog log) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);

        return listPixPago.stream()
                .map(pix -> processarBaixaDetalhe(pix, log, tipoMensagem))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<BaixaAutomaticaDetalhe> processarBaixaDetalhe(
            DadosWebHookBradescoDTO dadosWebHookBradesco,
            IntegracaoPixPagoLog log,
            TipoMensagem tipoMensagem) {
        // The detail is attached before processing, so every payment gets a log row even when it
        // fails.
        IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
        log.getDetalhes().add(detalhe);

        try {
            return this.processarPagamento(dadosWebHookBradesco, detalhe, tipoMensagem);
        } catch (Exception ex) {
            // Any exception becomes an error on this payment's detail, so one bad payment does not
            // stop the rest of the list.
            return erroProcessamentoPix(detalhe, ex);
        }
    }

    /**
     * Finds the bloqueto for the payment; a bloqueto that already has a settlement is skipped with
     * an observation, so repeated notifications do not settle it twice.
     */
    public Optional<BaixaAutomaticaDetalhe> processarPagamento(DadosWebHookBradescoDTO dadosWebHookBradesco, IntegracaoPixPagoDetalhe detalhe, TipoMensagem tipoMensagem) {
        Optional<Bloqueto> bloquetoEvento = this.buscarBloquetoPorEvento(dadosWebHookBradesco, detalhe);

        if (bloquetoEvento.isEmpty()) return Optional.empty();
        Bloqueto bloqueto = bloquetoEvento.get();

        if (baixaAutomaticaDetalheService.existsByBoleto(bloqueto)) {
            detalhe.setObservacao(String.format("Boleto já importado. Boleto : %s", bloqueto.getBloqueto().toString()));
            return Optional.empty();
        }

        detalhe.setObservacao("Boleto importado com sucesso");
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = this.builderBaixaAutomaticaDetalhe(dadosWebHookBradesco, bloqueto, tipoMensagem);
        return Optional.of(baixaAutomaticaDetalhe);
    }

    /**
     * Direct-payment path: each payment is matched to a bloqueto and its parcels are paid right
     * away. Unlike lookup errors, an error while paying parcels stops the remaining payments, is
     * stored on the log and is rethrown.
     */
    private void processarPixPago(List<DadosWebHookBradescoDTO> listPixPago, IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            listPixPago.stream()
                .map(pix -> this.processarPixPagoLote(pix, integracaoPixPagoLog))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .forEach(this::processarPagamentoParcelas);
            
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            integracaoPixPagoLog.setErro(mensagemErro);
            throw e;
        } finally {
            // The log is saved whether the loop finished or failed.
            salvarIntegracaoBoletoPixPagoLog(integracaoPixPagoLog);
        }
    }

    /**
     * Lookup only: records the detail and returns the matched bloqueto; lookup errors are recorded
     * on the detail and yield empty.
     */
    private Optional<Bloqueto> processarPixPagoLote(DadosWebHookBradescoDTO pix, IntegracaoPixPagoLog integracaoPixPagoLog) {
        IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
        integracaoPixPagoLog.getDetalhes().add(detalhe);
        
        try {
            Optional<Bloqueto> bloquetoPorEvento = this.buscarBloquetoPorEvento(pix, detalhe);

            if (bloquetoPorEvento.isEmpty()) return Optional.empty();
            detalhe.setObservacao("Bloqueto encontrado para processamento");
            return bloquetoPorEvento;

        } catch (Exception ex) {
            detalhe.setMensagemErro(ex.toString());
            log.error("Erro ao processar PIX: {}", ex.getMessage(), ex);
            return Optional.empty();
        }
    }

    /**
     * Several tributes on a bloqueto can belong to the same parcel; distinct keeps each parcel
     * once, so it is paid only once.
     */
    private void processarPagamentoParcelas(Bloqueto bloqueto) {
        bloqueto.getDebitos().stream()
                .map(BoletoDebito::getId)
                .map(BoletoDebitoID::getDebitoParcelaTributo)
                .map(DebitoParcelaTributo::getDebitoParcela)
                .distinct()
                .forEach(debitoParcelaService::pagarParcelaWebHookPix);
    }

    /**
     * Polling counterpart of processarPixPagoLote: API items are converted into the webhook DTO so
     * both paths share the same matching. Items whose conversion yields null are dropped without a
     * detail row.
     */
    private List<BaixaAutomaticaDetalhe> processarPixPagos(List<BradescoPixPagoDTO> pixPagos, IntegracaoPixPagoLog log) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);
        List<DadosWebHookBradescoDTO> pixRecebidos = pixPagos.stream()
            .map(DadosWebHookBradescoDTO::fromBradescoPixPago)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        return pixRecebidos.stream()
                .map(pix -> processarPixConsultaRecebimento(pix, log, tipoMensagem))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    public Optional<BaixaAutomaticaDetalhe> processarPixConsultaRecebimento(DadosWebHookBradescoDTO pix, IntegracaoPixPagoLog log, TipoMensagem tipoMensagem) {
        IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
        log.getDetalhes().add(detalhe);
        
        try {
            // The end-to-end id is stored first so the detail identifies the payment even when
            // matching fails later.
            detalhe.setE2eid(pix.getEndToEndId());

            if (StringUtils.isNotBlank(pix.getTxid())) {
                detalhe.setTxid(pix.getTxid());
                detalhe.setBuscaPorE2E(Boolean.FALSE);
            }
            
            Optional<Bloqueto> bloquetoBuscado = buscarBloquetoPorEvento(pix, detalhe);

            if (bloquetoBuscado.isEmpty()) return Optional.empty();
            Bloqueto boleto = bloquetoBuscado.get();

            // Same duplicate guard as processarPagamento, so polling a date again does not create
            // settlements twice.
            if (baixaAutomaticaDetalheService.existsByBoleto(boleto)) {
                detalhe.setObservacao("Boleto já importado.");
                return Optional.empty();
            }
            
            detalhe.setObservacao("Boleto importado corretamente.");
            return Optional.of(builderBaixaAutomaticaDetalhe(pix, boleto, tipoMensagem));
        } catch (Exception ex) {
            detalhe.setMensagemErro(ex.toString());
            BradescoPixPagoService.log.error("Ocorreu um erro ao processar pix pagos ", ex.getMessage(), ex);
            return Optional.empty();
        }
    }

    /**
     * Builds an unsaved settlement: the full amount paid goes to both valor pago and principal,
     * interest and fine are zero, and every adjustment flag is false. Key and batch data are
     * filled later by salvarItensGerados.
     */
    public static BaixaAutomaticaDetalhe builderBaixaAutomaticaDetalhe(DadosWebHookBradescoDTO pix, Bloqueto bloqueto, TipoMensagem tipoMensagem) {
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();
        baixaAutomaticaDetalhe.setBoleto(bloqueto);
        baixaAutomaticaDetalhe.setNossoNumero(bloqueto.getNossoNumero());
        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setDataVencimento(bloqueto.getDataVencimento());
        baixaAutomaticaDetalhe.setDataCreditoArquivo(FALSE);
        baixaAutomaticaDetalhe.setDataPagamentoArquivo(FALSE);
        baixaAutomaticaDetalhe.setDiferencaEmValor(FALSE);
        baixaAutomaticaDetalhe.setDiferencaMaxima(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setAlterado(FALSE);
        baixaAutomaticaDetalhe.setDescontoConcedido(FALSE);
        baixaAutomaticaDetalhe.setCreditoConcedido(FALSE);
        baixaAutomaticaDetalhe.setValor(ZERO);
        // The amount comes from the payload string; "150.75" becomes 150.75, and a blank value
        // becomes zero.
        baixaAutomaticaDetalhe.setValorPago(converterValorPago(pix.getValorPagamento()));
        baixaAutomaticaDetalhe.setValorPagoPrincipal(converterValorPago(pix.getValorPagamento()));
        baixaAutomaticaDetalhe.setValorPagoJuros(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setValorPagoMulta(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);
        return baixaAutomaticaDetalhe;
    }

    /**
     * Saves the log in its own REQUIRES_NEW transaction and only logs save errors, so a failed
     * save does not replace the exception the caller's try is propagating.
     */
    private void salvarIntegracaoBoletoPixPagoLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute((s) -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Chooses the lookup key by agreement type: integrated Pix collection by txid, Bradesco
     * collection by nosso número; other types are recorded as not implemented. A null type makes
     * the enum switch throw NullPointerException, which the callers in this class record on the
     * detail.
     */
    public Optional<Bloqueto> buscarBloquetoPorEvento(DadosWebHookBradescoDTO dadosWebHook, IntegracaoPixPagoDetalhe detalhe) {
        detalhe.setBuscaPorE2E(FALSE);

        switch (dadosWebHook.getTipoConvenioWebHook()) {
            case ARRECADACAO_INTEGRADA_PIX:
                return buscarBloquetoPorTxid(dadosWebHook, detalhe);
            case COBRANCA_BRADESCO:
                return buscarBloquetoPorNossoNumero(dadosWebHook, detalhe);
            default:
                detalhe.setObservacao("Tipo de evento não implementado.");
                return Optional.empty();
        }
    }

    /**
     * A blank txid or a txid without a bloqueto yields empty with an observation; a match also
     * links the detail to the bloqueto.
     */
    public Optional<Bloqueto> buscarBloquetoPorTxid(DadosWebHookBradescoDTO pix, IntegracaoPixPagoDetalhe detalhe) {
        String txid = pix.getTxid();

        if (StringUtils.isBlank(txid)) {
            detalhe.setObservacao("Pix recebido não possui TXID");
            return Optional.empty();
        }

        detalhe.setTxid(txid);
        Optional<Bloqueto> bloqueto = boletoService.findByTxid(txid);

        if (bloqueto.isEmpty()) {
            detalhe.setObservacao(String.format("Não foi possível encontrar o boleto para o txid informado. TxID %s", txid));
            return Optional.empty();
        }

        builderDetalhe(bloqueto.get(), detalhe);
        return bloqueto;
    }

    /**
     * Same as the txid lookup but by nosso número, which, unlike the txid, is not stored on the
     * detail.
     */
    public Optional<Bloqueto> buscarBloquetoPorNossoNumero(DadosWebHookBradescoDTO cobranca, IntegracaoPixPagoDetalhe detalhe) {
        String nossoNumero = cobranca.getNossoNumero();

        if (StringUtils.isBlank(nossoNumero)) {
            detalhe.setObservacao("Cobrança recebida não possui Nosso Número");
            return Optional.empty();
        }

        Optional<Bloqueto> bloqueto = boletoService.findByNossoNumero(nossoNumero);

        if (bloqueto.isEmpty()) {
            detalhe.setObservacao(String.format("Não foi possível encontrar o boleto para o nosso número informado. Nosso número %s", nossoNumero));
            return Optional.empty();
        }

        builderDetalhe(bloqueto.get(), detalhe);
        return bloqueto;
    }

    /**
     * Links the log detail to the matched bloqueto by number, exercise and entity.
     */
    private void builderDetalhe(Bloqueto bloqueto, IntegracaoPixPagoDetalhe detalhe) {
        detalhe.setBuscaPorE2E(FALSE);
        detalhe.setBoleto(bloqueto.getBloqueto());
        detalhe.setExercicioboleto(bloqueto.getExercicioBloqueto());
        detalhe.setEntidade(bloqueto.getEntidade());
    }

    /**
     * Keeps only the first 10 characters, so a timestamp that starts with an ISO date gives its
     * date part and the time and offset are ignored. Null or empty gives a validation exception;
     * shorter or unparsable text gives a 400.
     */
    public LocalDate getDataReferencia(DadosWebHookBradescoDTO dto) {
        String dataPagamento = dto.getDataPagamento();
    
        if (dataPagamento == null || dataPagamento.isEmpty()) {
            throw new EloValidationException("Data de pagamento não encontrada no webhook do Bradesco.");
        }
    
        try {
            if (dataPagamento.length() < 10) {
                throw new RestException(HttpStatus.BAD_REQUEST, "Formato de data não esperado: " + dataPagamento);
            }
    
            String dataAjustada = dataPagamento.substring(0, 10);
            return LocalDate.parse(dataAjustada);
        } catch (DateTimeParseException e) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Formato de data não esperado: " + dataPagamento, e);
        }
    }

    /**
     * Null or blank gives zero; other text is trimmed and parsed strictly, so " 10.50 " is 10.50
     * while "10,50" throws IllegalArgumentException.
     */
    public static BigDecimal converterValorPago(String valor) {
        if (valor == null || valor.trim().isEmpty()) {
            return ZERO;
        }

        try {
            return new BigDecimal(valor.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Valor inválido: " + valor, e);
        }
    }

    /**
     * toString keeps the exception class with its message on the detail.
     */
    public Optional<BaixaAutomaticaDetalhe> erroProcessamentoPix(IntegracaoPixPagoDetalhe detalhe, Exception ex) {
        detalhe.setMensagemErro(ex.toString());
        log.error("Ocorreu um erro ao processar pix pagos {}", ex.getMessage(), ex);
        return Optional.empty();
    }

     /**
      * A null response or missing or empty error list means success; otherwise all bank errors are
      * joined into one validation exception.
      */
     public void recuperarErrosWebhook(WebHookResponseBradescoDTO response) {
        if (response == null || response.getListaErros() == null || response.getListaErros().isEmpty()) {
            return;
        }

        String mensagemErros = formatarMensagemErrosBradesco(response.getListaErros());
        throw new EloValidationException(String.format("Erro ao ativar webhook do pix para o Bradesco: %s", mensagemErros));
    }

    /**
     * A null list gives an empty string and null entries are skipped; two errors join as "[Erro:
     * 1] A | [Erro: 2] B".
     */
    public static String formatarMensagemErrosBradesco(List<WebHookErrosResponseBradescoDTO> erros) {
        return Optional.ofNullable(erros).orElse(List.of()).stream()
                .filter(Objects::nonNull)
                .map(BradescoPixPagoService::formatarErro)
                .collect(Collectors.joining(" | "));
    }
    
    /**
     * Missing code or description prints as empty text, e.g. "[Erro: ] B".
     */
    public static String formatarErro(WebHookErrosResponseBradescoDTO erro) {
        return String.format("[Erro: %s] %s",
                Optional.ofNullable(erro.getCodigoErro()).orElse(""),
                Optional.ofNullable(erro.getDescricaoErro()).orElse(""));
    }

    /**
     * Starts a run log for the agreement with the current time, the reference date and the
     * logged-in user's name.
     */
    public IntegracaoPixPagoLog builderLog(Convenio convenio, LocalDate dataReferencia) {
        IntegracaoPixPagoLog log = new IntegracaoPixPagoLog();
        log.setConvenio(convenio.getId());
        log.setDataIntegracao(LocalDateTime.now());
        log.setDataReferencia(dataReferencia);
        log.setUsuario(SecurityUtils.getUserName());
        return log;
    }

    /**
     * Builds the query for one page of 100 items covering the whole day, from 00:00:00 to 23:59:59
     * local time. The 100 per page matches the page count the API reports back. build(true) treats
     * the values as already encoded.
     */
    public URI builderUrlPixPago(LocalDate data, Integer pagina) {
        String baseUrl = getParametro(ParametroGeralEnum.BOLETO_BRADESCO_API_PIX_URL);

        return UriComponentsBuilder
                .fromHttpUrl(baseUrl)
                .path(String.format("/%s", URL_API_PIX_CONSULTA))
                .queryParam(QUERY_PARAM_PAGINACAO_PAGINA_ATUAL, pagina)
                .queryParam(QUERY_PARAM_PAGINACAO_ITENS_PAGINA, 100)
                .queryParam(QUERY_PARAM_DATA_INICIO, formatUtc(data.atStartOfDay()))
                .queryParam(QUERY_PARAM_DATA_FIM, formatUtc(data.atTime(23, 59, 59)))
                .build(true)
                .toUri();
    }

    /**
     * Reads the local date-time in the server's default zone and prints it as a UTC instant; on a
     * server at UTC-3, local midnight is sent as T03:00:00Z of the same day.
     */
    private String formatUtc(LocalDateTime localDateTime) {
        return localDateTime
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_INSTANT);
    }


    /**
     * Formats with FORMATO_DATA_HORA_API, which writes the given time with %3A colons and a
     * literal Z, with no zone conversion.
     */
    public String localDateTimeToString(LocalDateTime data) {
        return FORMATO_DATA_HORA_API.format(data);
    }

}
