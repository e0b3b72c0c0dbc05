/*
 * Receives paid-Pix notifications from the bank's webhook, matches each to a boleto by its txid,
 * and settles it in one of two ways chosen by a convênio flag: as automatic-payoff entries in an
 * open payment batch, or by paying the linked installments directly. Each run fills the given
 * IntegracaoPixPagoLog with one detail per notification. The log is saved in a separate new
 * transaction from a finally block, so it is stored even when processing throws. The class also
 * registers or removes the webhook with the bank's API through a certificate-backed REST client
 * and keeps the returned registration id on the convênio. File-based import and payment-file
 * requests are not offered and throw.
 */
package br.com.ralronex.tributos.service.integracaoboleto.delbank;

import br.com.ralronex.core.exception.EloValidationException;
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
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.CertificadoDelBankDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.WebHookDadosDelBankDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.WebHookRequestDelBankDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.WebHookResponseDelBankDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums.StatusPixDelbank;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.TipoMensagemService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoService;
import br.com.ralronex.tributos.util.AmbienteUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Chosen among IntegracaoPixPagoService implementations through accept, which matches on the
 * convênio's bank id.
 */
@Slf4j
@Service
@AllArgsConstructor
public class DelbankPixPagoService implements IntegracaoPixPagoService {

    /**
     * Gives an eight-digit date, an underscore and a six-digit time, so generated batch file names
     * sort by time.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * Relative path appended to the configured base URL. Registration POSTs to it as is; removal
     * appends the stored registration id and sends a DELETE.
     */
    private static final String END_WEBHOOK = "/baas/api/v1/webhooks/";

    private final ConfigurableEnvironment environment;
    private final ContextService contextService;
    private final BloquetoService boletoService;
    private final DebitoParcelaService debitoParcelaService;
    private final PlatformTransactionManager transactionManager;
    /**
     * REQUIRES_NEW makes the log save commit on its own, apart from any surrounding transaction
     * that a rethrown processing error may roll back.
     */
    private final TransactionDefinition transactionDefinition =
            new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final TipoMensagemService tipoMensagemService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final PagamentoLoteService pagamentoLoteService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final DelBankService delBankService;
    private final ConvenioService convenioService;

    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        // Pull-based import is not offered for this bank, so paid Pix reach this class only
        // through processarPixPagosWebHook.
        throw new EloValidationException("Integração para receber pix pagos para o banco delbank não implementada.");
    }

    @Override
    public Boolean accept(Convenio convenio) {
        // The constant is the receiver of equals, so a null bank id yields false instead of
        // throwing.
        return Banco.CODIGO_DELBANK.equals(convenio.getBanco().getId());
    }


    /**
     * Validates the convênio, parses the payload and then dispatches to batch mode or
     * direct-payment mode. It returns the same log instance it was given, after filling it in.
     */
    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(
            JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog log) {
        // Only an explicit false rejects the call here; a null webhook flag passes. In contrast,
        // utilizaPix must be explicitly true and the bank must match.
        if (Boolean.FALSE.equals(convenio.getWebhookPixAtivo())) {
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        } else if (!Boolean.TRUE.equals(convenio.getUtilizaPix())
                || !Banco.CODIGO_DELBANK.equals(convenio.getBanco().getId())) {
            throw ConvenioBancoValidationException.bancoNaoPossuiPix(convenio);
        }

        Long entidade = contextService.getEntidadePrincipal();
        List<WebHookDadosDelBankDTO> delbankPixPagos = WebHookDadosDelBankDTO.from(pixPagos);
        // The reference date of the whole payload comes from its first notification alone, and it
        // becomes both the batch date and the log date.
        LocalDate dataReferencia = getDataReferencia(delbankPixPagos.get(0));

        log.setDataReferencia(dataReferencia);
        log.setQuantidadeRegistros(delbankPixPagos.size());

        // An explicit TRUE selects batch mode; null or false falls through to paying installments
        // directly.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            this.processaLotePagamentoPix(convenio, log, delbankPixPagos, dataReferencia, entidade);
        } else {
            this.processarPixPago(delbankPixPagos, log, convenio);
        }

        return log;
    }

    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {
        CertificadoDelBankDTO certificadoDelBankDTO = delBankService.getCertificado();

        // A null or false flag means the webhook is treated as inactive, so it is activated; true
        // deactivates it. Here only idCadastroWebHook is changed, through the helpers; the
        // webhookPixAtivo flag itself is not written.
        boolean status = !Boolean.TRUE.equals(convenio.getWebhookPixAtivo());

        if(status) {
            activatePixWebhook(convenio, certificadoDelBankDTO);
        } else {
            deactivatePixWebhook(convenio, certificadoDelBankDTO);
        }
    }

    /**
     * Builds the payoff entries first and opens or creates a batch only when at least one entry
     * exists. A payload whose items are all rejected therefore neither checks the movement date
     * nor creates an empty batch. Errors are written to the log and rethrown, and the finally
     * block saves the log in every case.
     */
    private void processaLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog log, List<WebHookDadosDelBankDTO> listPixPagos, LocalDate dataReferencia, Long entidade) {
        try {
            List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = processarPixPagoLote(listPixPagos, log, convenio);
            if (!baixaAutomaticaDetalhes.isEmpty()) {
                PagamentoLote lote = this.getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO());

                // The counter starts at the batch's last used sequence and is advanced inside the
                // lambda in salvarItensGerados. For example, if the last sequence is 7, three new
                // entries get 8, 9 and 10.
                AtomicLong sequence = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequence);

                // Counts only the notifications that produced an entry; skipped and failed ones
                // are still visible as details in the log.
                log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }
        } catch (Exception e) {
            // The message and the full stack trace are joined with the platform line separator
            // that %n produces.
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            salvarIntegracaoBoletoPixPagoLog(log);
        }
    }

    /**
     * The daily-movement check runs first, so a rejected date stops the flow before any batch is
     * looked up or created. An open batch for the same convênio and date is reused; otherwise a
     * new one is saved, and loteNovo on the result records which case happened.
     */
    private PagamentoLote getPagamentoLote(Convenio convenio, LocalDate dataReferencia, Long entidade, ImportacaoPixPagoResultadoDTO resultado) {
        this.validaMovimentacao(entidade, dataReferencia);

        Optional<PagamentoLote> loteJaExistente = pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
        resultado.setLoteNovo(loteJaExistente.isEmpty());
        return loteJaExistente.orElseGet(() -> this.createPagamentoLote(convenio, entidade, dataReferencia));
    }

    /**
     * The id gets only entidade and exercicio here. salvarItensGerados later reads the batch
     * number from the id of the saved batch this method returns.
     */
    private PagamentoLote createPagamentoLote(Convenio convenio, Long entidade,
                                              LocalDate dataReferencia) {
        Long exercicio = contextService.getExercicioAtual();
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        // dataLote is the day the batch is created, while the movement and credit dates both carry
        // the Pix reference date.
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

        LocalDateTime now = LocalDateTime.now();
        // The file name pairs the reference date with the current clock time. For example,
        // convênio number 123 gives "importacao_pix_123_" followed by that date, an underscore and
        // the time.
        LocalDateTime dataReferenciaComHoraAtual = dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());
        pagamentoLote.setNomeArquivo(String.format("importacao_pix_%d_%s",
                convenio.getConvenio(),
                FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual)));

        return pagamentoLoteService.save(pagamentoLote, null);
    }

    /**
     * Builds the entity-and-date key and delegates the check of that day's movement. Whatever the
     * service throws propagates and aborts batch creation.
     */
    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    /**
     * Gives each entry a composite id from the batch id plus the next sequence number. It copies
     * the credit date, payment date, account, convênio and bank from the batch so every entry
     * matches its batch, then saves the entry.
     */
    private void salvarItensGerados(List<BaixaAutomaticaDetalhe> itensGerados, PagamentoLote lote, AtomicLong sequencia) {
        itensGerados.forEach(baixaAutomaticaDetalhe -> {
            BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();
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

        // A null count is treated as zero; for example, 5 existing payoffs plus 3 new entries
        // gives 8. Only the in-memory batch object is updated, because no save call follows in
        // this method.
        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }

    /**
     * Builds one payoff entry per usable notification and returns null for the others, which the
     * filter removes. Each notification's detail is added to the log before any check, so rejected
     * and failing items are recorded too. The IMPORTADO message type is looked up once for the
     * whole list.
     */
    private List<BaixaAutomaticaDetalhe> processarPixPagoLote(List<WebHookDadosDelBankDTO> listPixPago, IntegracaoPixPagoLog log, Convenio convenio) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);

        return listPixPago.stream().map(
                pix -> {
                    IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                    log.getDetalhes().add(detalhe);
                    try {
                        // Calling equals on the constant keeps a null status from throwing; such
                        // an item is simply recorded as not completed.
                        if (!StatusPixDelbank.PIX_EFETIVADO.equals(pix.getStatusRecebimento())) {
                            detalhe.setObservacao(
                                    String.format("STATUS DO PIX NAO EFETIVADO %s", pix.getStatusRecebimento()));
                            return null;
                        }

                        Bloqueto bloqueto = getBloqueto(pix, detalhe, convenio);
                        if (Objects.isNull(bloqueto)) {
                            return null;
                        }

                        // Skips boletos that already have a payoff entry, so a notification
                        // delivered again does not produce a second payment.
                        if (baixaAutomaticaDetalheService.existsByBoleto(bloqueto)) {
                            detalhe.setObservacao("Boleto já importado");
                            return null;
                        }

                        detalhe.setObservacao("Boleto importado com sucesso");
                        return getBaixaAutomaticaDetalhe(pix, bloqueto, tipoMensagem);
                    } catch (Exception ex) {
                        detalhe.setMensagemErro(ex.toString());
                        // The method parameter named log shadows the logger field, which is why
                        // the logger is reached through the class name.
                        DelbankPixPagoService.log.error("Ocorreu um erro ao processar pix pagos {}", ex.getMessage(), ex);
                        return null;
                    }

                }
        ).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Books the whole paid amount as principal, with zero interest and fine and all adjustment
     * flags false. The id, batch, dates, account, convênio and bank are filled later by
     * salvarItensGerados.
     */
    private static BaixaAutomaticaDetalhe getBaixaAutomaticaDetalhe(WebHookDadosDelBankDTO pix, Bloqueto bloqueto, TipoMensagem tipoMensagem) {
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
     * Direct-payment mode: each completed notification pays the installments linked to its boleto
     * right away, with no batch. There is no per-item catch, so an exception stops the remaining
     * items. That exception is written to the log and rethrown, and the log is still saved in the
     * finally block.
     */
    private void processarPixPago(
            List<WebHookDadosDelBankDTO> listPixPago, IntegracaoPixPagoLog log, Convenio convenio) {
        try {
            listPixPago.forEach(
                    pix -> {
                        IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
                        // Every path below adds the detail to the log exactly once, whether the
                        // item is skipped or paid.
                        if (!pix.getStatusRecebimento().equals(StatusPixDelbank.PIX_EFETIVADO)) {
                            detalhe.setObservacao(
                                    String.format("STATUS DO PIX NAO EFETIVADO %s", pix.getStatusRecebimento()));
                            log.getDetalhes().add(detalhe);
                            return;
                        }

                        Bloqueto bloqueto = getBloqueto(pix, detalhe, convenio);
                        if (Objects.isNull(bloqueto)) {
                            log.getDetalhes().add(detalhe);
                            return;
                        }
                        // A boleto can link several tribute rows to the same installment, and
                        // distinct makes each installment be paid once. For example, two rows of
                        // one installment lead to a single pagarParcelaWebHookPix call.
                        bloqueto.getDebitos().stream()
                                .map(BoletoDebito::getId)
                                .map(BoletoDebitoID::getDebitoParcelaTributo)
                                .map(DebitoParcelaTributo::getDebitoParcela)
                                .distinct()
                                .forEach(debitoParcelaService::pagarParcelaWebHookPix);
                        log.getDetalhes().add(detalhe);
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
     * Uses the notification's correlationId as the txid. A blank txid, or no boleto found for it,
     * leaves an explanatory observation on the detail and returns null, which callers treat as
     * skip. On a match, the boleto number, its exercise and its entity are recorded on the detail.
     */
    private Bloqueto getBloqueto(WebHookDadosDelBankDTO pix, IntegracaoPixPagoDetalhe detalhe, Convenio convenio) {
        detalhe.setTxid(pix.getCorrelationId());

        if (StringUtils.isNotBlank(pix.getCorrelationId())) {
            detalhe.setTxid(pix.getCorrelationId());
            detalhe.setBuscaPorE2E(Boolean.FALSE);
        }

        if (StringUtils.isBlank(detalhe.getTxid())) {
            detalhe.setObservacao("Não foi possivel encontrar o Txid do pagamento Pix");
            return null;
        }

        Optional<Bloqueto> bloqueto = boletoService.findByTxid(detalhe.getTxid());
        if (bloqueto.isEmpty()) {
            detalhe.setObservacao("Não foi possivel encontrar o boleto com o Txid informado");
            return null;
        }

        detalhe.setBoleto(bloqueto.get().getBloqueto());
        detalhe.setExercicioboleto(bloqueto.get().getExercicioBloqueto());
        detalhe.setEntidade(bloqueto.get().getEntidade());

        return bloqueto.get();
    }

    @NotNull
    public String getUrlWebHook(Convenio convenio) {
        // Public callback address given to the bank at registration. For example, convênio id 15
        // gives the application's current base URL followed by
        // "/api/integracao-boleto/15/webhook/pix".
        return String.format("%s/api/integracao-boleto/%d/webhook/pix", AmbienteUtils.getCurrentURL(environment), convenio.getId());
    }

    /**
     * Saves the log in its own new transaction. Any save error is only logged, so when this runs
     * from a finally block it does not replace the processing exception being rethrown.
     */
    private void salvarIntegracaoBoletoPixPagoLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * A missing value becomes a validation error. The text is cut at the first dot to drop
     * fractional seconds. LocalDate.parse must consume the whole remaining text, so what is left
     * has to be exactly an ISO yyyy-MM-dd date; anything else becomes a validation error that
     * carries the parser's message.
     */
    public LocalDate getDataReferencia(WebHookDadosDelBankDTO dadosWebHookDTO) {
        String timestamp = Optional.ofNullable(dadosWebHookDTO.getDataReferencia())
                .orElseThrow(() -> new EloValidationException("Não foi possível obter a data de referência dos pix pagos."));

        if (timestamp.contains(".")) {
            timestamp = timestamp.substring(0, timestamp.indexOf('.'));
        }

        DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE;

        try {
            return LocalDate.parse(timestamp, formatter);
        } catch (DateTimeParseException e) {
            throw new EloValidationException("Erro ao converter a data de referência: " + e.getMessage());
        }
    }

    /**
     * POSTs the callback URL to the bank's webhook endpoint over a REST client built from the
     * convênio's certificate file, password and file name. Any failure, including a null response
     * body, is wrapped in a validation exception with the original message.
     */
    public void activatePixWebhook(Convenio convenio, CertificadoDelBankDTO certificadoDelBankDTO) {
        try {
            HttpHeaders headers = delBankService.criarHeaders();

            WebHookRequestDelBankDTO dto = WebHookRequestDelBankDTO.from(getUrlWebHook(convenio));

            HttpEntity<WebHookRequestDelBankDTO> request = new HttpEntity<>(dto, headers);

            String url = String.format("%s%s",
                    delBankService.getParametro(ParametroGeralEnum.BOLETO_DELBANK_URL),
                    END_WEBHOOK);

            WebHookResponseDelBankDTO webHookResponseDelBankDTO = delBankService.getRestTemplate(
                            certificadoDelBankDTO.getArquivoCertificado(),
                            certificadoDelBankDTO.getSenhaCertificado(),
                            certificadoDelBankDTO.getNomeArquivo())
                    .exchange(
                            url,
                            HttpMethod.POST,
                            request,
                            WebHookResponseDelBankDTO.class
                    ).getBody();

            // The registration id is kept because deactivatePixWebhook appends it to the URL of
            // the DELETE.
            convenio.setIdCadastroWebHook(webHookResponseDelBankDTO.getId());
        } catch (Exception e) {
            throw new EloValidationException(String.format("Erro ao ativar webhook do pix, %s", e.getMessage()));
        }
    }

    /**
     * Sends a DELETE with headers and no body to the webhook path plus the stored registration id.
     * The id is cleared only after the call returns; on failure it is kept and the error is
     * wrapped like the activation error.
     */
    private void deactivatePixWebhook(Convenio convenio, CertificadoDelBankDTO certificadoDelBankDTO) {
        try {
            HttpHeaders headers = delBankService.criarHeaders();

            HttpEntity<WebHookRequestDelBankDTO> request = new HttpEntity<>(null, headers);

            String url = String.format("%s%s%s",
                    delBankService.getParametro(ParametroGeralEnum.BOLETO_DELBANK_URL),
                    END_WEBHOOK,
                    convenio.getIdCadastroWebHook());

             delBankService.getRestTemplate(
                            certificadoDelBankDTO.getArquivoCertificado(),
                            certificadoDelBankDTO.getSenhaCertificado(),
                            certificadoDelBankDTO.getNomeArquivo())
                    .exchange(
                            url,
                            HttpMethod.DELETE,
                            request,
                            JsonNode.class
                    ).getBody();

            convenio.setIdCadastroWebHook(null);
        } catch (Exception e) {
            throw new EloValidationException(String.format("Erro ao desativar webhook do pix, %s", e.getMessage()));
        }
    }

    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        // Requesting payment files is not offered for this bank, so this call always fails with a
        // convênio validation error.
        throw ConvenioBancoValidationException.bancoSemImportacaoArquivoPagamento(convenio);
    }

    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, Long codigoSolicitacao) {
        // Importing a payment request is not offered either, so this call always throws, whatever
        // the requested code.
        throw ConvenioBancoValidationException.bancoSemSolicitacaoArquivoPagamento(convenio);
    }
}
