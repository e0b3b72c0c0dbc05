/*
 * Handles paid Pix notifications from Santander for a convenio and registers or removes the
 * bank-side webhook that sends them. processarPixPagosWebHook turns the JSON payload into
 * SantanderPixPago items and finds each item's boleto by txid. When the bank sends no txid, it
 * fetches that txid from the bank by end-to-end id. Each boleto is then settled in one of two
 * ways: its debt installments are paid directly, or automatic write-off records are added to an
 * open PIX payment batch for the reference day. The caller's IntegracaoPixPagoLog collects one
 * detail per Pix and is saved in its own transaction from a finally block. Bank calls use an OAuth
 * client-credentials token from the superclass and the entity's Santander certificate. The
 * interface operations for date-based import and payment files always throw for this bank.
 */
package br.com.ralronex.tributos.service.integracaoboleto.santander;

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
import br.com.ralronex.tributos.domain.ParametroPix;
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
import br.com.ralronex.tributos.dto.integracaoboleto.DadosCertificadoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosIntegracaoOauth;
import br.com.ralronex.tributos.dto.integracaoboleto.santander.SantanderPixPago;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.TipoIntegracaoToken;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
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
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Slf4j
@Service
public class SantanderPixPagoService extends IntegracaoBoleto implements IntegracaoPixPagoService {

    private static final String AUTHORIZATION = "Authorization";

    private static final String BEARER = "Bearer %s";

    private final ConfigurableEnvironment environment;

    private final ParametroPixRepository parametroPixRepository;

    private final ObjectMapper objectMapper;

    private final ContextService contextService;

    private final BloquetoService boletoService;

    private final DebitoParcelaService debitoParcelaService;

    private final PlatformTransactionManager transactionManager;

    /**
     * Used only for saving the Pix payment log. REQUIRES_NEW makes that save commit in its own
     * transaction, apart from any transaction the caller has open.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;

    private final TipoMensagemService tipoMensagemService;

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

    /**
     * Builds the timestamp suffix of a generated batch's nomeArquivo.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private final PagamentoLoteService pagamentoLoteService;

    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    public SantanderPixPagoService(List<IntegracaoTokenService> integracaoTokenServices,
                                   ParametroGeralService parametroGeralService,
                                   IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository,
                                   PlatformTransactionManager transactionManager,
                                   ConfigurableEnvironment environment,
                                   ParametroPixRepository parametroPixRepository,
                                   ObjectMapper objectMapper,
                                   ContextService contextService,
                                   BloquetoService boletoService,
                                   DebitoParcelaService debitoParcelaService,
                                   IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository,
                                   TipoMensagemService tipoMensagemService,
                                   BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
                                   PagamentoLoteService pagamentoLoteService,
                                   ValidaDataMovimentacaoService validaDataMovimentacaoService) {
        // The superclass gets its own REQUIRES_NEW definition, which it uses for its integration
        // logs. The same transactionManager is also kept in this class for
        // salvarIntegracaoBoletoPixPagoLog.
        super(integracaoTokenServices, parametroGeralService, integracaoBoletoPixLogRepository, transactionManager,
            new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
        this.environment = environment;
        this.parametroPixRepository = parametroPixRepository;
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
    }

    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        // Santander payments reach this service only through the webhook, so the date-based import
        // always fails with a validation exception.
        throw ConvenioBancoValidationException.bancoSemImportacaoPixPago(convenio);
    }

    @Override
    public Boolean accept(Convenio convenio) {
        // Selects this implementation for convenios whose bank id is the Santander code.
        return Banco.CODIGO_SANTANDER.equals(convenio.getBanco().getId());
    }

    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog log) {
        // Only an explicit FALSE rejects the call, so a null webhook flag passes this check. The
        // same holds for utilizaPix below.
        if (Boolean.FALSE.equals(convenio.getWebhookPixAtivo())) {
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        }
        // The bank is checked again here, so a convenio of another bank is refused even if this
        // method is called on it directly.
        if (Boolean.FALSE.equals(convenio.getUtilizaPix()) || !Banco.CODIGO_SANTANDER.equals(convenio.getBanco().getId())) {
            throw ConvenioBancoValidationException.bancoNaoPossuiPix(convenio);
        }
        // The entity is only needed by the batch path, where it becomes part of the batch and
        // movement ids.
        Long entidade = contextService.getEntidadePrincipal();
        List<SantanderPixPago> santanderPixPagos = SantanderPixPago.from(pixPagos, objectMapper);
        // This runs before any detail is recorded. If no item has a horario, the exception is
        // thrown here and neither processing method, nor its log save, is reached.
        LocalDate dataReferencia = getDataReferencia(santanderPixPagos);
        log.setDataReferencia(dataReferencia);
        log.setQuantidadeRegistros(santanderPixPagos.size());
        // TRUE adds write-offs to a batch. FALSE or null pays the installments straight away.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            processaLotePagamentoPix(convenio, log, santanderPixPagos, dataReferencia, entidade);
        } else {
            processarPixPago(santanderPixPagos, log, convenio);
        }
        // The same log object is returned after the processing method has saved it.
        return log;
    }

    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {
        // The certificate and OAuth data are loaded once and shared by the token request and the
        // webhook call.
        DadosCertificadoDTO certificadoSantander = getDadosCertificado(convenio);
        DadosIntegracaoOauth dadosOauth = getDadosIntegracaoOauth();
        // The action depends on the stored flag. A flag that is not TRUE (false or null) leads to
        // activation, and TRUE leads to deactivation.
        boolean status = !Boolean.TRUE.equals(convenio.getWebhookPixAtivo());
        if (status) {
            activatePixWebhook(convenio, certificadoSantander, dadosOauth);
        } else {
            deactivatePixWebhook(convenio, certificadoSantander, dadosOauth);
        }
    }

    @Override
    protected MultiValueMap<String, String> authBodyBuilder(DadosIntegracaoOauth dadosOauth) {
        // The form fields for the client-credentials token request. getAccessToken receives them
        // alongside the OAuth data and the certificate.
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("grant_type", "client_credentials");
        body.add("client_id", dadosOauth.getClientId());
        body.add("client_secret", dadosOauth.getClientSecret());
        return body;
    }

    private void activatePixWebhook(Convenio convenio, DadosCertificadoDTO dadosCertificadoDTO,
                                    DadosIntegracaoOauth dadosIntegracaoOauth) {
        try {
            // The token is requested for the PIX operation of the Santander bank, using the
            // DEFAULT token type.
            String accessToken = getAccessToken(
                Banco.CODIGO_SANTANDER,
                IntegracaoTokenOperation.PIX,
                dadosIntegracaoOauth,
                dadosCertificadoDTO,
                authBodyBuilder(dadosIntegracaoOauth),
                TipoIntegracaoToken.DEFAULT.name()
            );

            // The path is the Pix API base URL from the general parameters, then /webhook/, then
            // the convenio's Pix key. Deactivation uses the same URL.
            String url = String.format("%s/webhook/%s", getParametro(ParametroGeralEnum.BOLETO_SANTANDER_API_PIX_URL), convenio.getChavePix());
            HashMap<String, String> body = new HashMap<>();
            // The callback is this application's current base URL plus
            // /api/integracao-boleto/{id}/webhook/pix. For a convenio with id 42, the path part is
            // /api/integracao-boleto/42/webhook/pix.
            body.put("webhookUrl", String.format("%s/api/integracao-boleto/%d/webhook/pix",
                AmbienteUtils.getCurrentURL(environment),
                convenio.getId()));
            HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
            headers.set(AUTHORIZATION, String.format(BEARER, accessToken));
            HttpEntity<HashMap<String, String>> requestEntity = new HttpEntity<>(body, headers);
            // The response body is not read. Success means only that exchange returned without
            // throwing.
            getHttpClientTemplate(dadosCertificadoDTO).exchange(
                url,
                HttpMethod.PUT,
                requestEntity,
                JsonNode.class
            );
        } catch (Exception e) {
            // Every failure, including a failed token request, becomes a validation exception that
            // keeps only the original message.
            throw new EloValidationException(String.format("Erro ao ativar webhook do pix, %s", e.getMessage()));
        }
    }

    private void deactivatePixWebhook(Convenio convenio, DadosCertificadoDTO dadosCertificadoDTO,
                                      DadosIntegracaoOauth dadosIntegracaoOauth) {
        try {
            String accessToken = getAccessToken(
                Banco.CODIGO_SANTANDER,
                IntegracaoTokenOperation.PIX,
                dadosIntegracaoOauth,
                dadosCertificadoDTO,
                authBodyBuilder(dadosIntegracaoOauth),
                TipoIntegracaoToken.DEFAULT.name()
            );

            String url = String.format("%s/webhook/%s", getParametro(ParametroGeralEnum.BOLETO_SANTANDER_API_PIX_URL), convenio.getChavePix());
            HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE);
            headers.set(AUTHORIZATION, String.format(BEARER, accessToken));
            // DELETE carries headers only, with no body.
            getHttpClientTemplate(dadosCertificadoDTO).exchange(
                url,
                HttpMethod.DELETE,
                new HttpEntity<>(headers),
                JsonNode.class
            );
        } catch (Exception e) {
            throw new EloValidationException(String.format("Erro ao desativar webhook do pix, %s", e.getMessage()));
        }
    }

    /**
     * Builds write-offs for the Pix items, and then stores them in a batch only if at least one
     * was produced.
     */
    private void processaLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog log, List<SantanderPixPago> listPixPagos,
                                          LocalDate dataReferencia, Long entidade) {
        try {
            List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = processarPixPagoLote(listPixPagos, log, convenio);
            // With no write-offs, no batch is looked up or created and quantidadeBaixasGeradas
            // stays unset.
            if (!baixaAutomaticaDetalhes.isEmpty()) {
                // The daily movement check and the batch lookup or creation happen only here,
                // after the items have been matched.
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO());
                // Numbering continues from the batch's current last sequence. For example, if the
                // last sequence is 5 and three items follow, they get 6, 7 and 8.
                AtomicLong sequence = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()).longValue());
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequence);
                log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }
        } catch (Exception e) {
            // The message and the full stack trace are both stored in the log before the exception
            // is rethrown to the caller.
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            // The log is saved on success and on failure. On failure it holds the details gathered
            // up to the point of error.
            salvarIntegracaoBoletoPixPagoLog(log);
        }
    }

    private PagamentoLote getPagamentoLote(Convenio convenio, LocalDate dataReferencia, Long entidade, ImportacaoPixPagoResultadoDTO resultado) {
        // The movement check runs before any lookup, so a failed check stops the process before a
        // batch is created.
        validaMovimentacao(entidade, dataReferencia);
        Optional<PagamentoLote> loteJaExistente = pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
        // loteNovo is true only when no open batch exists for this convenio and date.
        resultado.setLoteNovo(loteJaExistente.isEmpty());
        // orElseGet means a new batch is created and saved only when no open one was found.
        return loteJaExistente.orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia));
    }

    private PagamentoLote createPagamentoLote(Convenio convenio, Long entidade,
                                              LocalDate dataReferencia) {
        // The exercise year comes from the current context and not from the reference date. The
        // lot number is left unset and is not filled here.
        Long exercicio = contextService.getExercicioAtual();

        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);

        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        // dataLote is today's date. Movement and credit dates use the reference date, and
        // salvarItensGerados copies those two into every write-off.
        pagamentoLote.setDataLote(LocalDate.now());
        pagamentoLote.setDataMovimento(dataReferencia);
        pagamentoLote.setDataCredito(dataReferencia);
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.PIX);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setArquivoRetorno(Boolean.FALSE);
        pagamentoLote.setLoteManual(Boolean.FALSE);
        // Starts at zero. salvarItensGerados raises this count as items are added.
        pagamentoLote.setNumeroBaixas(0L);
        pagamentoLote.setTipoArquivo(TipoArquivoRetornoPagamento.RETORNO_PIX);
        pagamentoLote.setObservacao("Lote gerado pela importação de pix");
        LocalDateTime now = LocalDateTime.now();
        // The reference day is combined with the current clock time. For example, convenio 1234
        // processed at 14:05:09 gives importacao_pix_1234_<reference day as yyyyMMdd>_140509.
        LocalDateTime dataReferenciaComHoraAtual = dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());
        pagamentoLote.setNomeArquivo(String.format("importacao_pix_%d_%s", convenio.getConvenio(), FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual)));

        // The saved batch is returned, and its id supplies the lot number that salvarItensGerados
        // uses.
        return pagamentoLoteService.save(pagamentoLote, null);
    }

    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        // This check decides whether the reference day can receive movements. It runs before the
        // batch is looked up or created.
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    private void salvarItensGerados(List<BaixaAutomaticaDetalhe> itensGerados, PagamentoLote lote, AtomicLong sequencia) {
        // Each item takes its composite id from the batch id plus the next sequence, and takes its
        // bank, account, convenio and dates from the batch.
        itensGerados.forEach(baixaAutomaticaDetalhe -> {
            BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
            // incrementAndGet first raises the shared counter and then uses it, so items never
            // reuse the last stored sequence.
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

        // A null count is treated as zero. The new total is only set on the batch object, and this
        // method does not save the batch.
        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }

    private List<BaixaAutomaticaDetalhe> processarPixPagoLote(List<SantanderPixPago> listPixPago, IntegracaoPixPagoLog log,
                                                Convenio convenio) {
        // The IMPORTADO message type is looked up once and shared by every write-off built in this
        // call.
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);
        return listPixPago.stream().map(pix -> {
            IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
            // A detail is added for every Pix, including those that are skipped or fail, so the
            // log's details match the input count.
            log.getDetalhes().add(detalhe);
            try {
                Bloqueto bloqueto = getBloqueto(pix, detalhe, convenio);
                if (Objects.isNull(bloqueto)) {
                    // getBloqueto has already written the reason into the detail.
                    return null;
                }
                // A boleto that already has a write-off record gets no second one.
                if (baixaAutomaticaDetalheService.existsByBoleto(bloqueto)) {
                    detalhe.setObservacao("Boleto já importado");
                    return null;
                }
                detalhe.setObservacao("Boleto importado com sucesso");
                // The item goes into the list. Skipped and failed items return null and are
                // dropped by the filter below.
                return getBaixaAutomaticaDetalhe(pix, bloqueto, tipoMensagem);
            } catch (Exception ex) {
                // The failure is kept on this item's detail and the stream moves on, so one bad
                // Pix does not stop the others.
                detalhe.setMensagemErro(ex.toString());
                SantanderPixPagoService.log.error("Ocorreu um erro ao processar pix pagos {}", ex.getMessage(), ex);
                return null;
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Builds an unsaved write-off marked IMPORTADO. Its id, batch, dates, bank and account are
     * filled later by salvarItensGerados.
     */
    private static BaixaAutomaticaDetalhe getBaixaAutomaticaDetalhe(SantanderPixPago pix, Bloqueto bloqueto, TipoMensagem tipoMensagem) {
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();
        baixaAutomaticaDetalhe.setBoleto(bloqueto);
        baixaAutomaticaDetalhe.setNossoNumero(bloqueto.getNossoNumero());
        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setDataVencimento(bloqueto.getDataVencimento());
        baixaAutomaticaDetalhe.setDataCreditoArquivo(false);
        baixaAutomaticaDetalhe.setDataPagamentoArquivo(false);
        baixaAutomaticaDetalhe.setDiferencaEmValor(false);
        baixaAutomaticaDetalhe.setDiferencaMaxima(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setAlterado(false);
        baixaAutomaticaDetalhe.setDescontoConcedido(false);
        baixaAutomaticaDetalhe.setCreditoConcedido(false);
        // The expected value is zero and the whole Pix amount counts as principal. Interest and
        // fine are always zero.
        baixaAutomaticaDetalhe.setValor(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setValorPago(pix.getValor());
        baixaAutomaticaDetalhe.setValorPagoPrincipal(pix.getValor());
        baixaAutomaticaDetalhe.setValorPagoJuros(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setValorPagoMulta(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);
        return baixaAutomaticaDetalhe;
    }

    /**
     * Pays the installments of each matched boleto directly. It has no per-item catch, so any
     * exception ends the whole loop.
     */
    private void processarPixPago(List<SantanderPixPago> listPixPago, IntegracaoPixPagoLog log, Convenio convenio) {
        try {
            listPixPago.forEach(pix -> {
                IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                log.getDetalhes().add(detalhe);
                // Items whose boleto cannot be found are skipped. Their reason is already stored
                // in their detail.
                Bloqueto bloqueto = getBloqueto(pix, detalhe, convenio);
                if (Objects.isNull(bloqueto)) {
                    return;
                }
                // The boleto's debits are reduced to their distinct installments, so an
                // installment linked through several debits is paid once.
                bloqueto.getDebitos().stream()
                    .map(BoletoDebito::getId)
                    .map(BoletoDebitoID::getDebitoParcelaTributo)
                    .map(DebitoParcelaTributo::getDebitoParcela)
                    .distinct()
                    .forEach(debitoParcelaService::pagarParcelaWebHookPix);
            });
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            // Installments paid before the failure are not undone by this method.
            throw e;
        } finally {
            // The log is saved in its own transaction even when an exception is being rethrown.
            salvarIntegracaoBoletoPixPagoLog(log);
        }
    }

    private void salvarIntegracaoBoletoPixPagoLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            // The save runs in a new transaction, so it commits even if the surrounding work later
            // rolls back.
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            // A failed log save is only written to the logger. This keeps it from replacing the
            // exception that a caller's finally block is passing on.
            log.error(e.getMessage(), e);
        }
    }

    private Bloqueto getBloqueto(SantanderPixPago pix, IntegracaoPixPagoDetalhe detalhe, Convenio convenio) {
        // The end-to-end id is stored whether or not a boleto is found.
        detalhe.setE2eid(pix.getEndToEndId());
        // A txid sent in the payload is used directly, with no call to the bank.
        if (StringUtils.isNotBlank(pix.getTxid())) {
            detalhe.setTxid(pix.getTxid());
            detalhe.setBuscaPorE2E(Boolean.FALSE);
        } else {
            // Without a txid, the bank is asked for the Pix by its end-to-end id. Errors from that
            // call propagate to the caller.
            SantanderPixPago pagamentoByTxid = getPagamentoByTxid(pix.getEndToEndId(), convenio);
            Optional.ofNullable(pagamentoByTxid).ifPresent(pagamento -> {
                detalhe.setTxid(pagamento.getTxid());
                detalhe.setBuscaPorE2E(Boolean.FALSE);
            });
        }

        // This covers both a blank txid in the payload and a bank lookup that returned nothing.
        if (StringUtils.isBlank(detalhe.getTxid())) {
            detalhe.setObservacao("Não foi possivel encontrar o Txid do pagamento Pix");
            return null;
        }

        // A boleto is matched by txid alone.
        Optional<Bloqueto> bloqueto = boletoService.findByTxid(detalhe.getTxid());
        if (bloqueto.isEmpty()) {
            detalhe.setObservacao("Não foi possivel encontrar o boleto com o Txid informado");
            return null;
        }
        // The detail records the boleto's number, exercise year and entity so the log shows which
        // boleto the Pix was matched to.
        detalhe.setBoleto(bloqueto.get().getBloqueto());
        detalhe.setExercicioboleto(bloqueto.get().getExercicioBloqueto());
        detalhe.setEntidade(bloqueto.get().getEntidade());
        return bloqueto.get();
    }

    private SantanderPixPago getPagamentoByTxid(String txid, Convenio convenio) {
        // The log entry is typed as an end-to-end consultation. The parameter named txid actually
        // holds the end-to-end id passed in by getBloqueto.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_PIX_E2E);
        try {
            integracaoBoletoPixLog.setTxid(txid);
            DadosIntegracaoOauth dadosOauth = getDadosIntegracaoOauth();
            DadosCertificadoDTO certificadoSantander = getDadosCertificado(convenio);
            // The Pix is looked up by its end-to-end id (GET /pix/{e2eid}), as ItauPixPagoService does.
            String url = String.format("%s/pix/%s", getParametro(ParametroGeralEnum.BOLETO_SANTANDER_API_PIX_URL), txid);
            String accessToken = getAccessToken(Banco.CODIGO_SANTANDER, IntegracaoTokenOperation.PIX, dadosOauth,
                certificadoSantander, authBodyBuilder(dadosOauth), TipoIntegracaoToken.DEFAULT.name());
            HttpHeaders headers = new HttpHeaders();
            headers.set(AUTHORIZATION, String.format(BEARER, accessToken));
            HttpMethod httpMethod = HttpMethod.GET;
            // the stored request copy must not carry the access token
            HttpHeaders headersLog = new HttpHeaders();
            headersLog.putAll(headers);
            headersLog.set(AUTHORIZATION, String.format(BEARER, "***"));
            // The stored request is the serialized header-only entity with the masked token. The
            // real headers are sent below.
            integracaoBoletoPixLog.setJsonRequest(objectMapper.writeValueAsString(new HttpEntity<>(headersLog)));
            integracaoBoletoPixLog.setUrlRequest(url);
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            JsonNode response = getHttpClientTemplate(certificadoSantander)
                .exchange(url, httpMethod, new HttpEntity<>(headers), JsonNode.class).getBody();
            // An empty response body yields null, which getBloqueto treats as a missing txid.
            return Objects.nonNull(response) ? objectMapper.treeToValue(response, SantanderPixPago.class) : null;
        } catch (RestException e) {
            // A RestException is rebuilt with the same status and message so callers still see the
            // HTTP status.
            throw new RestException(e.getStatus(), e.getMessage(), e);
        } catch (Exception e) {
            // Every other failure, including token errors and JSON mapping errors, becomes a
            // validation exception that keeps only the message.
            throw new EloValidationException(e.getMessage());
        } finally {
            // The integration log is saved on success and on failure through the superclass.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }

    private DadosCertificadoDTO getDadosCertificado(Convenio convenio) {
        ParametroPix parametroPix = parametroPixRepository.getByEntidade(convenio.getEntidade());
        // Returns null when the entity has no ParametroPix record or that record has no Santander
        // certificate.
        return Optional.ofNullable(parametroPix).map(ParametroPix::getCertificadoSantander).map(DadosCertificadoDTO::from).orElse(null);
    }

    private DadosIntegracaoOauth getDadosIntegracaoOauth() {
        // The three values are read from the general parameters on each call. Nothing is cached in
        // this class.
        String oauthUrl = getParametro(ParametroGeralEnum.BOLETO_SANTANDER_OAUTH_URL);
        String clienId = getParametro(ParametroGeralEnum.BOLETO_SANTANDER_CLIENTID);
        String clientSecret = getParametro(ParametroGeralEnum.BOLETO_SANTANDER_CLIENTSECRET);

        return DadosIntegracaoOauth.builder()
            .oauthUrl(oauthUrl)
            .clientId(clienId)
            .clientSecret(clientSecret)
            .build();
    }

    private LocalDate getDataReferencia(List<SantanderPixPago> santanderPixPagos) {
        // Takes the earliest payment day among the items and ignores items with no horario. For
        // example, payments at 23:50 on day D and 00:10 on day D+1 give day D.
        return santanderPixPagos.stream()
            .map(SantanderPixPago::getHorario)
            .filter(Objects::nonNull)
            .map(LocalDateTime::toLocalDate)
            .min(Comparator.naturalOrder())
            .orElseThrow(() -> new EloValidationException("Não foi possível obter a data de referência dos pix pagos."));
    }

    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        // Santander convenios cannot request a payment file, so this always throws.
        throw ConvenioBancoValidationException.bancoSemSolicitacaoArquivoPagamento(convenio);
    }

    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, Long codigoSolicitacao) {
        // Importing a payment file is likewise not available for this bank and always throws.
        throw ConvenioBancoValidationException.bancoSemImportacaoArquivoPagamento(convenio);
    }
}
