/*
 * Processes Pix payments that a bank webhook reports for one agreement (Convenio). It checks the
 * agreement, parses the JSON into CefPixPago items, and uses the earliest payment date as the
 * reference date. It then either builds automatic settlement details inside a payment batch, or
 * pays the debit installments of each matched boleto directly. Each item is matched to a Bloqueto
 * by its txid and recorded as an IntegracaoPixPagoDetalhe on a shared log, which is saved in its
 * own transaction. The file-based import and payment-request operations are rejected, and a
 * separate method fetches the bank's webhook signing certificates (JWKS) and logs that call.
 */
package br.com.ralronex.tributos.service.integracaoboleto.cef;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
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
import br.com.ralronex.tributos.dto.integracaoboleto.cef.CefJwksResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.CefPixPago;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.DadosHeaderCef;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.DadosTokenCef;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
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
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoCertificadoWebHookService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Picked for an agreement through accept, which compares the agreement's bank id with
 * Banco.CODIGO_CAIXA_ECONOMICA; convenio.getBanco() must be non-null there or the call throws
 * NullPointerException.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class CefPixPagoService implements IntegracaoPixPagoService, IntegracaoCertificadoWebHookService {

    /**
     * Produces an eight-digit date, an underscore and a six-digit 24-hour time, used as the suffix
     * of generated batch file names.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private final ObjectMapper objectMapper;
    private final ContextService contextService;
    private final BloquetoService boletoService;
    private final DebitoParcelaService debitoParcelaService;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW makes each log save suspend the caller's transaction and commit on its own, so
     * a log row survives even when the caller's work rolls back after an exception.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final TipoMensagemService tipoMensagemService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final PagamentoLoteService pagamentoLoteService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final ParametroGeralService parametroGeralService;
    private final ObjectMapper mapper;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final AutenticacaoCefService autenticacaoCefService;

    /**
     * Appended to the base URL read from BOLETO_CEF_API_PIX_URL to form the certificate query
     * address.
     */
    private static final String END_URL_CONSULTA_CERTIFICADO = "/notificacao/certificados";
    private final String CLIENT_CREDENTIALS = "client_credentials";
    /**
     * Header name that carries the API key read from BOLETO_CEF_API_KEY.
     */
    private static final String HEADER_API_KEY = "apikey";

    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        // Pulling paid Pix by date is rejected for this bank; in this class payments are handled
        // only through processarPixPagosWebHook.
        throw ConvenioBancoValidationException.bancoSemImportacaoPixPago(convenio);
    }

    @Override
    public Boolean accept(Convenio convenio) {
        return Banco.CODIGO_CAIXA_ECONOMICA.equals(convenio.getBanco().getId());
    }

    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(
            JsonNode pixPagos,
            Convenio convenio,
            IntegracaoPixPagoLog log
    ) {

        // Boolean.FALSE.equals means only an explicit false rejects, so a null flag passes. The
        // webhook flag is checked first, so an agreement with both the webhook and Pix switched
        // off gets webhookNaoAtivo rather than bancoNaoPossuiPix.
        if (Boolean.FALSE.equals(convenio.getWebhookPixAtivo())) {
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        } else if (Boolean.FALSE.equals(convenio.getUtilizaPix()) || !Banco.CODIGO_CAIXA_ECONOMICA.equals(convenio.getBanco().getId())) {
            throw ConvenioBancoValidationException.bancoNaoPossuiPix(convenio);
        }

        // Read before processing because the batch path needs it for the movement-day check and
        // for the id of a new batch.
        Long entidade = contextService.getEntidadePrincipal();

        List<CefPixPago> cefPixPagos = CefPixPago.from(pixPagos, objectMapper);
        // An empty payload, or one where every date is null, throws here, before either processing
        // path runs, so the log is not saved by this call in that case.
        LocalDate dataReferencia = getDataReferencia(cefPixPagos);
        log.setDataReferencia(dataReferencia);
        log.setQuantidadeRegistros(cefPixPagos.size());

        // TRUE.equals sends a null flag to the direct-payment path.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            processaLotePagamentoPix(convenio, log, cefPixPagos, dataReferencia, entidade);
        } else {
            processarPixPago(cefPixPagos, log, convenio);
        }
        return log;
    }

    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {

    }

    /**
     * A batch is looked up or created only when at least one settlement detail was produced, so a
     * payload with nothing new opens no batch. Per-item errors are already caught in
     * processarPixPagoLote, so exceptions reaching this catch come from the movement-day check or
     * from saving the batch or its details. The log is saved in finally on both success and
     * failure.
     */
    private void processaLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog log, List<CefPixPago> listPixPagos, LocalDate dataReferencia, Long entidade) {
        try {
            List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = processarPixPagoLote(listPixPagos, log, convenio);
            if (!baixaAutomaticaDetalhes.isEmpty()) {
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO());
                // AtomicLong gives the lambda in salvarItensGerados a mutable counter; starting
                // from the batch's last sequence keeps numbering unique. For example, if the last
                // sequence is 4 and three details arrive, they get 5, 6 and 7.
                AtomicLong sequence = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequence);
                log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }
        } catch (Exception e) {
            // Stores the message, a line break, then the full stack trace, and rethrows so the
            // caller still sees the failure.
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            salvarIntegracaoBoletoPixPagoLog(log);
        }
    }

    /**
     * The movement day is validated first, so an invalid day throws before any batch is read or
     * created. An open batch for the same agreement and date is reused; otherwise a new one is
     * created and saved.
     */
    private PagamentoLote getPagamentoLote(Convenio convenio, LocalDate dataReferencia, Long entidade, ImportacaoPixPagoResultadoDTO resultado) {
        validaMovimentacao(entidade, dataReferencia);
        Optional<PagamentoLote> loteJaExistente = pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
        resultado.setLoteNovo(loteJaExistente.isEmpty());
        return loteJaExistente
                .orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia));
    }

    /**
     * The exercise comes from the current context, not from the reference date. Only entity and
     * exercise are set on the id here.
     */
    private PagamentoLote createPagamentoLote(Convenio convenio, Long entidade, LocalDate dataReferencia) {
        Long exercicio = contextService.getExercicioAtual();
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        // The batch date is today, while movement and credit dates are the payment reference date;
        // salvarItensGerados copies those two onto every detail.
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
        pagamentoLote.setNumeroBaixas(0L);
        pagamentoLote.setTipoArquivo(TipoArquivoRetornoPagamento.RETORNO_PIX);
        pagamentoLote.setObservacao("Lote gerado pela importação de pix");
        final LocalDateTime now = LocalDateTime.now();
        // Combines the reference date with the current clock time, so a reference day D processed
        // at 14:07:09 yields "importacao_pix_<agreement>_<D as yyyyMMdd>_140709".
        LocalDateTime dataReferenciaComHoraAtual = dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());
        pagamentoLote.setNomeArquivo(String.format("importacao_pix_%d_%s", convenio.getConvenio(), FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual)));
        // The returned batch supplies the id whose lote, entidade and exercicio fields
        // salvarItensGerados copies into each detail key.
        return pagamentoLoteService.save(pagamentoLote, null);
    }

    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    /**
     * Each detail gets a composite key from the batch id plus the next sequence number. It also
     * copies the batch's credit date, movement date (as payment date), account, agreement and
     * bank, so every detail matches its batch.
     */
    private void salvarItensGerados(List<BaixaAutomaticaDetalhe> itensGerados, PagamentoLote lote, AtomicLong sequencia) {
        itensGerados.forEach(baixaAutomaticaDetalhe -> {
            BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
            // incrementAndGet raises the counter before reading it, so the first new detail gets
            // last sequence + 1.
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
        // A null count is treated as zero; for example, 2 existing plus 3 new sets 5 on the batch
        // object.
        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }

    /**
     * Each detail is added to the log before matching, so every incoming item appears in the log
     * even when it is skipped or fails. Exceptions are caught per item, so one bad payment does
     * not stop the rest. Only items that produce a settlement detail survive the null filter. The
     * message type is looked up once for all items.
     */
    private List<BaixaAutomaticaDetalhe> processarPixPagoLote(List<CefPixPago> listPixPago, IntegracaoPixPagoLog log, Convenio convenio) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);
        return listPixPago
                .stream()
                .map(pix -> {
                    IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                    log.getDetalhes().add(detalhe);
                    try {
                        Bloqueto bloqueto = getBloqueto(pix, detalhe, convenio);
                        if (Objects.isNull(bloqueto)) {
                            return null;
                        }
                        // Skips a boleto that already has a settlement detail, so a repeated
                        // webhook delivery creates no duplicate.
                        if (baixaAutomaticaDetalheService.existsByBoleto(bloqueto)) {
                            detalhe.setObservacao("Boleto já importado");
                            return null;
                        }
                        detalhe.setObservacao("Boleto importado com sucesso");
                        return getBaixaAutomaticaDetalhe(pix, bloqueto, tipoMensagem);
                    } catch (Exception ex) {
                        // toString keeps the exception class name together with its message in the
                        // detail.
                        detalhe.setMensagemErro(ex.toString());
                        CefPixPagoService.log.error("Ocorreu um erro ao processar pix pagos {}", ex.getMessage(), ex);
                        return null;
                    }
                }).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * The whole paid amount is recorded as principal, with interest and fine at zero. Id, batch,
     * dates, account, agreement and bank are left empty here and are filled by salvarItensGerados.
     */
    private static BaixaAutomaticaDetalhe getBaixaAutomaticaDetalhe(CefPixPago pix, Bloqueto bloqueto, TipoMensagem tipoMensagem) {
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
        baixaAutomaticaDetalhe.setValor(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setValorPago(pix.getValor());
        baixaAutomaticaDetalhe.setValorPagoPrincipal(pix.getValor());
        baixaAutomaticaDetalhe.setValorPagoJuros(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setValorPagoMulta(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);
        return baixaAutomaticaDetalhe;
    }

    /**
     * Unlike the batch path, exceptions are not caught per item. The first failure stops the
     * remaining payments, is written to the log and is rethrown, while installments already paid
     * and details already added stay as they are.
     */
    private void processarPixPago(List<CefPixPago> listPixPago, IntegracaoPixPagoLog log, Convenio convenio) {
        try {
            listPixPago
                    .forEach(pix -> {
                        IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                        Bloqueto bloqueto = getBloqueto(pix, detalhe, convenio);
                        log.getDetalhes().add(detalhe);
                        if (Objects.isNull(bloqueto)) {
                            return;
                        }
                        // Follows each debit's id to its installment; distinct ensures an
                        // installment reached through several tribute rows of the same boleto is
                        // paid only once.
                        bloqueto
                                .getDebitos()
                                .stream()
                                .map(BoletoDebito::getId)
                                .map(BoletoDebitoID::getDebitoParcelaTributo)
                                .map(DebitoParcelaTributo::getDebitoParcela)
                                .distinct()
                                .forEach(debitoParcelaService::pagarParcelaWebHookPix);
                    });

        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            salvarIntegracaoBoletoPixPagoLog(log);
        }
    }

    /**
     * Exceptions are logged and swallowed so that a failed log save in a finally block cannot
     * replace the exception being propagated.
     */
    private void salvarIntegracaoBoletoPixPagoLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * The end-to-end id is always recorded. The txid is recorded only when non-blank, and then
     * buscaPorE2E is set to false. Without a txid, or when no boleto has that txid, an observation
     * is written and null is returned. On a match, the boleto number, its exercise and its entity
     * are copied to the detail.
     */
    private Bloqueto getBloqueto(CefPixPago pix, IntegracaoPixPagoDetalhe detalhe, Convenio convenio) {
        detalhe.setE2eid(pix.getEndToEndId());
        if (StringUtils.isNotBlank(pix.getTxid())) {
            detalhe.setTxid(pix.getTxid());
            detalhe.setBuscaPorE2E(Boolean.FALSE);
        }
        if (StringUtils.isBlank(detalhe.getTxid())) {
            detalhe.setObservacao("Não foi possivel encontrar o Txid do pagamento Pix");
            return null;
        }
        Optional<Bloqueto> bloqueto = boletoService.findByTxid(detalhe.getTxid());
        if (bloqueto.isEmpty()) {
            detalhe.setObservacao("Não foi possivel encontrar o boleto com o TXID informado");
            return null;
        }
        detalhe.setBoleto(bloqueto.get().getBloqueto());
        detalhe.setExercicioboleto(bloqueto.get().getExercicioBloqueto());
        detalhe.setEntidade(bloqueto.get().getEntidade());
        return bloqueto.get();
    }

    /**
     * Null dates are ignored; with payments dated on days D1 and D2 plus one without a date, the
     * earlier of D1 and D2 is returned.
     */
    private LocalDate getDataReferencia(List<CefPixPago> cefPixPagos) {
        return cefPixPagos.stream()
                .map(CefPixPago::getData)
                .filter(Objects::nonNull)
                .min(Comparator.naturalOrder())
                .orElseThrow(() -> new EloValidationException("Não foi possível obter a data de referência dos pix pagos."));
    }

    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        // Payment-file requests are rejected for this bank.
        throw ConvenioBancoValidationException.bancoSemSolicitacaoArquivoPagamento(convenio);
    }

    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, Long codigoSolicitacao) {
        // Importing a requested payment file is rejected for this bank.
        throw ConvenioBancoValidationException.bancoSemImportacaoArquivoPagamento(convenio);
    }

    /**
     * Reads the value from the tax module. A null or empty value throws with the parameter code
     * and description; a value made only of spaces passes, since isEmpty does not trim.
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum) {
        String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (Objects.isNull(valor) || StringUtils.isEmpty(valor)) {
            throw new ParametroNaoEncontradoException(parametroGeralEnum.getValue() + " - " +
                    parametroGeralEnum.getDescricao());
        }
        return valor;
    }

    /**
     * Same independent-transaction save as salvarIntegracaoBoletoPixPagoLog, applied to the
     * outbound certificate call log.
     */
    private void salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public CefJwksResponseDTO getDadosCertificadoWebHook(Convenio convenio) {
        // The three credential parameters are read outside the try, so a missing one throws
        // ParametroNaoEncontradoException without saving this log. A missing URL parameter is read
        // inside the try, so it is logged and wrapped as a 500 RestException.
        IntegracaoBoletoPixLog integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.CONSULTA_CERTIFICADO);

        String clientId = getParametro(ParametroGeralEnum.BOLETO_CEF_OAUTH_CLIENTID);
        String clientSecret = getParametro(ParametroGeralEnum.BOLETO_CEF_OAUTH_CLIENTSECRET);
        String apiKeyPix = getParametro(ParametroGeralEnum.BOLETO_CEF_API_KEY);

        try {
            // fromHttpUrl rejects a base URL that is not http or https with
            // IllegalArgumentException, which the generic catch turns into a 500 RestException.
            String urlPixArrecadacao = UriComponentsBuilder
                    .fromHttpUrl(String.format("%s%s", getParametro(ParametroGeralEnum.BOLETO_CEF_API_PIX_URL), END_URL_CONSULTA_CERTIFICADO))
                    .build()
                    .encode()
                    .toUriString();

            // Client-credentials grant for the PIX token operation; autenticacaoCefService turns
            // these credentials into header data and then into HTTP headers.
            DadosTokenCef dadosTokenCef = DadosTokenCef
                    .builder()
                    .clientId(clientId)
                    .clientSecret(clientSecret)
                    .grantType(CLIENT_CREDENTIALS)
                    .integracaoTokenOperation(IntegracaoTokenOperation.PIX)
                    .build();

            DadosHeaderCef dadosHeaderCef = autenticacaoCefService.builderDadosHeaders(dadosTokenCef);
            HttpHeaders headers = autenticacaoCefService.builderHeaders(dadosHeaderCef);
            // set replaces any existing value under this header name rather than adding a second
            // one.
            headers.set(HEADER_API_KEY, apiKeyPix);
            HttpEntity<Void> requestEntity = new HttpEntity<>(null, headers);
            HttpMethod httpMethod = HttpMethod.GET;
            // Only the body (none) is logged: the headers carry the token and the credentials.
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity.getBody()));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(urlPixArrecadacao);

            // The body of the exchange may be null, which is handled after the response is logged.
            JsonNode response = autenticacaoCefService.getRestTemplate(null)
                    .exchange(urlPixArrecadacao, httpMethod, requestEntity, JsonNode.class).getBody();

            // Written before the empty check, so an empty response is still recorded in the log.
            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            // This exception is thrown inside the try, so the generic catch converts it into a 500
            // RestException.
            if (response == null || response.isNull()) {
                throw new EloValidationException("Retorno vazio ao consultar certificados (JWKS) da CEF.");
            }

            // A mapping failure also reaches the generic catch and becomes a 500 RestException.
            return mapper.treeToValue(response, CefJwksResponseDTO.class);

        } catch (RestException e) {
            // A RestException is rethrown unchanged; its message fills the logged response only
            // when no response body was logged.
            if (StringUtils.isBlank(integracaoBoletoPixLog.getJsonResponse())) {
                integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            }
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw e;
        } catch (Exception e) {
            // Any other failure is recorded and wrapped as a 500 RestException that keeps the
            // original as its cause.
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            // Runs on success and on every failure inside the try, so each certificate call that
            // got this far leaves a log row.
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
        }
    }
}
