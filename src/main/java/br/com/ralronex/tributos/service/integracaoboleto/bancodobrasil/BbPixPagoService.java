/*
 * Imports Banco do Brasil Pix payments and turns them into automatic settlement records. There are
 * two ways in: importarPixPago pulls paid requests from the BBPay service page by page for a
 * reference date, and processarPixPagosWebHook handles a pushed JSON payload. Both convert records
 * to DadosWebHookDTO, find the matching Bloqueto according to the record's convênio type, and
 * check the paid status. The result is then either a BaixaAutomaticaDetalhe filed into an open or
 * newly created PagamentoLote under consecutive sequence numbers, or, for webhooks without lot
 * creation, a direct payment of the linked debt installments. Each run fills an
 * IntegracaoPixPagoLog with one detail per record, and that log is saved in a finally block
 * through its own REQUIRES_NEW transaction.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import static br.com.ralronex.tributos.util.StringUtils.removerZerosEsquerda;
import static java.lang.Boolean.FALSE;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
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
import br.com.ralronex.tributos.dto.enums.TipoConvenioWebHook;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.DadosWebHookDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.PagamentoBBPayResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.enums.StatusPagamentoSolicitacao;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.enums.StatusPagamentoWebHookCobranca;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.solicitacaopagamento.SolicitacaoPagamentoDTO;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.TipoMensagemService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.exception.ConvenioBancoValidationException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoService;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class BbPixPagoService implements IntegracaoPixPagoService {

    /**
     * Builds the timestamp part of generated lot file names: the reference day followed by the
     * current clock time, with seconds precision.
     */
    private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * Day-last ISO-style pattern with no fractional seconds or offset; getDataReferencia cuts the
     * text at the first '.' before parsing with it.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER_AMERICANO =   DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Day-first pattern, used by getDataReferencia only when the record's type is COBRANCA_BB.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER_BR =   DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    /**
     * Page size sent to BBPay on every request, and the divisor used to work out how many pages to
     * fetch.
     */
    public static final Integer ITENS_POR_PAGINA = 50;

    private final PagamentoLoteService pagamentoLoteService;
    private final ContextService contextService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final BloquetoService boletoService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final TipoMensagemService tipoMensagemService;
    private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
    private final PlatformTransactionManager transactionManager;
    /**
     * Used only by saveLog, so the log row is committed in a new transaction apart from whatever
     * transaction the caller is running.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    private final DebitoParcelaService debitoParcelaService;

    private final IntegracaoBoletoBBPayService integracaoBoletoBBPayService;

    /**
     * Selects this implementation for convênios whose bank id equals the Banco do Brasil code.
     */
    @Override
    public Boolean accept(Convenio convenio) {
        return Banco.CODIGO_BANCO_BRASIL.equals(convenio.getBanco().getId());
    }

    /**
     * Pulls paid Pix records for one convênio and day, builds settlement items from them, and
     * files the items into a payment lot. The log is always saved, and any exception is recorded
     * on the log and then rethrown.
     */
    @Override
    public ImportacaoPixPagoResultadoDTO importarPixPago(Convenio convenio, LocalDate dataReferencia) {
        log.debug("Chegou no importarPixPago");
        ImportacaoPixPagoResultadoDTO resultado = new ImportacaoPixPagoResultadoDTO();
        // Built before the try so the finally block has a log to save even when validation fails
        // immediately.
        IntegracaoPixPagoLog integracaoPixPagoLog = buildLog(convenio, dataReferencia);
        List<BaixaAutomaticaDetalhe> itensGerados = new ArrayList<>();
        Long entidade = contextService.getEntidadePrincipal();
        try {
            // Only the BBPay barcode type is supported here; any other type fails through the
            // catch, so the error still lands in the saved log.
            if (!convenio.getTipoCodigoBarras().equals(TipoCodigoBarras.BOLETO_BANCARIO_BB_BBPAY)) {
                throw new EloValidationException(String.format("Importação de pagamentos PIX não disponivel para o tipo de convênio %s ", convenio.getTipoCodigoBarras()));
            }
            importarPixPagoBBPAY(integracaoPixPagoLog, itensGerados, convenio, dataReferencia, resultado);

            // A lot is opened or created only when at least one item was produced, so a day with
            // nothing new creates no lot and skips the daily-movement check.
            if (!itensGerados.isEmpty()) {
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, resultado, getNomeArquivoPixPago(convenio.getConvenio(), dataReferencia));
                resultado.setDadosLote(lote.getId());
                // Numbering continues from the lot's last sequence: if the last stored item has
                // sequence 7, two new items get 8 and 9 through incrementAndGet.
                AtomicLong sequencia = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(itensGerados, lote, sequencia);
            }
        } catch (Exception e) {
            // Keeps both the message and the full stack trace on the log before rethrowing.
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            integracaoPixPagoLog.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(integracaoPixPagoLog);
        }

        return resultado;
    }

    /**
     * Fills itensGerados and the log counters in place and returns the same resultado it was
     * given. The first page is requested without a pagination token; each later page passes the
     * token from the previous response.
     */
    public ImportacaoPixPagoResultadoDTO importarPixPagoBBPAY(IntegracaoPixPagoLog integracaoPixPagoLog,
                                                                         List<BaixaAutomaticaDetalhe> itensGerados,
                                                                         Convenio convenio, LocalDate dataReferencia,
                                                                         ImportacaoPixPagoResultadoDTO resultado) {
        PagamentoBBPayResponseDTO response = integracaoBoletoBBPayService.getPixPagosBBPay(dataReferencia, Long.valueOf(convenio.getNumeroConvenio()), ITENS_POR_PAGINA);
        Integer totalRegistros = response.getTotalRegistros();
        integracaoPixPagoLog.setQuantidadeRegistros(response.getTotalRegistros());

        // With zero records the method returns early, leaving quantidadeBaixasGeradas unset on the
        // log.
        if(totalRegistros.equals(0)){
            resultado.setPossuiRegistros(FALSE);
            return resultado;
        }

        List<DadosWebHookDTO> solicitacoesPagas = DadosWebHookDTO.fromResponsePagamentosBBPAY(response);
        itensGerados.addAll(processarPixPagos(solicitacoesPagas, integracaoPixPagoLog));

        // Extra pages are fetched only beyond the first page's capacity. For 120 records,
        // calcularTotalPaginas gives 3, and the loop runs for pagina 1 and 2, adding two requests
        // after the first.
        if (totalRegistros > ITENS_POR_PAGINA) {
            Integer totalPaginas = calcularTotalPaginas(totalRegistros, ITENS_POR_PAGINA);
            for (Integer pagina = 1; pagina < totalPaginas; pagina++){
                // response is reassigned on every pass, so each request carries the token returned
                // by the page just before it.
                response = integracaoBoletoBBPayService.getPixPagosBBPay(dataReferencia, response.getTokenPaginacao(), Long.valueOf(convenio.getNumeroConvenio()), ITENS_POR_PAGINA);
                solicitacoesPagas = DadosWebHookDTO.fromResponsePagamentosBBPAY(response);
                itensGerados.addAll(processarPixPagos(solicitacoesPagas, integracaoPixPagoLog));
            }
        }
        // Reflects items produced, not records returned: if every record was already imported or
        // unpaid, this is false even though totalRegistros was positive.
        resultado.setPossuiRegistros(!itensGerados.isEmpty());
        integracaoPixPagoLog.setQuantidadeBaixasGeradas(itensGerados.size());
        return resultado;
    }

    /**
     * Ceiling division done in floating point. For example, 100 records at 50 per page give 2, 101
     * give ceil(2.02) = 3, and 0 records give 0. A page size of zero or less is rejected before
     * dividing.
     */
    public static int calcularTotalPaginas(int totalRegistros, int itensPorPagina) {
        if (itensPorPagina <= 0) {
            throw new IllegalArgumentException("O número de itens por página deve ser maior que zero.");
        }

        // Calcula o total de páginas arredondando para cima
        return (int) Math.ceil((double) totalRegistros / itensPorPagina);
    }

    /**
     * Banco do Brasil has no payment-file request flow in this service, so this always throws.
     */
    @Override
    public SolicitacaoPagamentoDTO solicitarArquivoPagamento(Convenio convenio, LocalDate dataReferencia) {
        throw ConvenioBancoValidationException.bancoSemSolicitacaoArquivoPagamento(convenio);
    }

    /**
     * Like solicitarArquivoPagamento, this always throws, because file-based payment import is not
     * offered for this bank.
     */
    @Override
    public List<ImportacaoPixPagoResultadoDTO> importarSolicitacaoPagamento(Convenio convenio, LocalDate dataReferencia, Long idSolicitacao) {
        throw ConvenioBancoValidationException.bancoSemImportacaoArquivoPagamento(convenio);
    }

    /**
     * Gives each item a composite key made of the lot's entity, exercise and lot number plus the
     * next sequence value, then saves it. The sequence counter is shared across the list, so items
     * are numbered in list order.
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
            // Credit and payment dates come from the lot, which are the reference date for lots
            // created here, not from the individual Pix record.
            baixaAutomaticaDetalhe.setDataCredito(lote.getDataCredito());
            baixaAutomaticaDetalhe.setDataPagamento(lote.getDataMovimento());
            baixaAutomaticaDetalhe.setContaBancaria(lote.getContaBancaria());
            baixaAutomaticaDetalhe.setConvenio(lote.getConvenio());
            baixaAutomaticaDetalhe.setBanco(lote.getBanco());


            baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        });

        // A null count on an existing lot is treated as 0; the new total is set on the lot object
        // only, and this method does not save the lot.
        Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
        lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
    }

    /**
     * Failures here are logged and swallowed, so a problem saving the log never replaces the
     * exception that the calling method rethrows.
     */
    private void saveLog(IntegracaoPixPagoLog integracaoPixPagoLog) {
        try {
            new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> integracaoPixPagoLogRepository.save(integracaoPixPagoLog));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Maps each record to a settlement item or to null, then drops the nulls. A detail is added to
     * the log before any lookup, so every input record leaves a trace, even one that is skipped or
     * fails.
     */
    public List<BaixaAutomaticaDetalhe> processarPixPagos(
            List<DadosWebHookDTO> dadosWebHook, IntegracaoPixPagoLog pixLog) {

        log.debug("Chegou no processarPixPagos");
        // Fetched once per call, which is once per page in the pull flow, and shared by every item
        // built in that call.
        TipoMensagem tipoMensagem = this.tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);

        return dadosWebHook.stream()
                .map(registroWebHook -> {
                    IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();

                    pixLog.getDetalhes().add(detalhe);
                    try {

                        Optional<Bloqueto> boleto = getBloquetoByTipoConvenio(registroWebHook, detalhe);
                        // An empty lookup result already has its reason written on the detail by
                        // getBloquetoByTipoConvenio.
                        if (boleto.isEmpty()) {
                            return null;
                        }

                        // Skips a boleto that already has a settlement record, so re-running an
                        // import for the same day does not duplicate items.
                        if (baixaAutomaticaDetalheService.existsByBoleto(boleto.get())) {
                            detalhe.setObservacao(
                                    "Boleto já importado.Importação: " + registroWebHook.getTipoConvenioWebHook());
                            return null;
                        }


                        detalhe.setObservacao("Boleto importado corretamente.Importação:"
                                + registroWebHook.getTipoConvenioWebHook());
                        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();
                        baixaAutomaticaDetalhe.setBoleto(boleto.get());

                        baixaAutomaticaDetalhe.setNossoNumero(boleto.get().getNossoNumero());
                        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
                        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
                        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                        baixaAutomaticaDetalhe.setDataVencimento(boleto.get().getDataVencimento());
                        baixaAutomaticaDetalhe.setDataCreditoArquivo(false);
                        baixaAutomaticaDetalhe.setDataPagamentoArquivo(false);
                        baixaAutomaticaDetalhe.setDiferencaEmValor(false);
                        baixaAutomaticaDetalhe.setDiferencaMaxima(BigDecimal.ZERO);
                        baixaAutomaticaDetalhe.setAlterado(false);
                        baixaAutomaticaDetalhe.setDescontoConcedido(false);
                        baixaAutomaticaDetalhe.setCreditoConcedido(false);
                        // Base value is zero and the whole amount received is booked as principal,
                        // with interest and fine set to zero.
                        baixaAutomaticaDetalhe.setValor(BigDecimal.ZERO);
                        baixaAutomaticaDetalhe.setValorPago(registroWebHook.getValorPago());
                        baixaAutomaticaDetalhe.setValorPagoPrincipal(registroWebHook.getValorPago());
                        baixaAutomaticaDetalhe.setValorPagoJuros(BigDecimal.ZERO);
                        baixaAutomaticaDetalhe.setValorPagoMulta(BigDecimal.ZERO);
                        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);

                        return baixaAutomaticaDetalhe;

                    } catch (Exception ex) {
                        detalhe.setMensagemErro(ex.toString());
                        log.error("Ocorreu um erro ao processar pix pagos para o tipo de convênio : "
                                + registroWebHook.getTipoConvenioWebHook().getValue(), ex.getMessage(), ex);
                        return null;
                    }
                })
                .filter(Objects::nonNull)  // Filtra e remove os valores nulos
                .collect(Collectors.toList()); // Coleta apenas os resultados válidos
    }

    /**
     * Dispatches on the record's convênio type to the matching lookup. When a boleto comes back,
     * its number, exercise and entity are copied onto the detail; otherwise the detail gets a
     * not-found observation.
     */
    private Optional<Bloqueto> getBloquetoByTipoConvenio(DadosWebHookDTO dadoWebHook, IntegracaoPixPagoDetalhe detalhe) {
        Optional<Bloqueto> boleto;

        log.debug("Definindo o tipo de convênio do Bloqueto {}",
                dadoWebHook.getTipoConvenioWebHook() != null ? dadoWebHook.getTipoConvenioWebHook() : "Não possui tipo convênio");

        switch (dadoWebHook.getTipoConvenioWebHook()) {
            case BBPAY:
                boleto = processarWebHookBBPay(dadoWebHook, detalhe);
                break;
            case ARRECADACAO_INTEGRADA_PIX:
                boleto = processarWebHookArrecadacaoIntegradaPix(dadoWebHook, detalhe);
                break;
            case COBRANCA_BB:
                boleto = processarWebHookCobranca(dadoWebHook, detalhe);
                break;
            // Any other type records an observation and returns empty before the shared handling
            // below, so no not-found note is added for it.
            default:
                detalhe.setObservacao(String.format("Web Hook não implementado para este tipo de convênio %s.", dadoWebHook.getTipoConvenioWebHook()));
                return Optional.empty();
        }

        boleto.ifPresentOrElse(b -> {
            detalhe.setBoleto(b.getBloqueto());
            detalhe.setExercicioboleto(b.getExercicioBloqueto());
            detalhe.setEntidade(b.getEntidade());
        }, () -> detalhe.setObservacao("Boleto não encontrado. Importação: " + dadoWebHook.getTipoConvenioWebHook()));

        return boleto;
    }

    /**
     * Looks up the boleto by treating the trimmed conciliation code as its nosso número, and
     * records the end-to-end id on the detail. A found boleto must also pass validarPagamento.
     */
    private Optional<Bloqueto> processarWebHookBBPay(DadosWebHookDTO dadoWebHook, IntegracaoPixPagoDetalhe detalhe) {
        log.debug("Chegou no processarWebHookBBPay CodigoConciliacaoSolicitacao {}", dadoWebHook.getCodigoConciliacaoSolicitacao());
        if (StringUtils.isBlank(dadoWebHook.getCodigoConciliacaoSolicitacao())) {
            detalhe.setObservacao(
                    String.format("WebHook não retornou o Código da Conciliação do pagamento do BBPAY para o tipo de convênio %s :",
                            TipoConvenioWebHook.BBPAY.getValue()));
            return Optional.empty();
        }

        Optional<Bloqueto> boleto = boletoService
                .findByNossoNumero(dadoWebHook.getCodigoConciliacaoSolicitacao().trim());

        // Marks that the lookup was not done by end-to-end id.
        detalhe.setBuscaPorE2E(FALSE);
        detalhe.setE2eid(dadoWebHook.getEndToEndId());

        if (boleto.isPresent()) {
            // The txid recorded is the boleto's own, not one from the payment record.
            detalhe.setTxid(boleto.get().getTxidPix());
            log.debug("Recuperou o bloqueto {}", dadoWebHook.getCodigoConciliacaoSolicitacao());
            if (!validarPagamento(boleto.get(),dadoWebHook, detalhe)) {
                return Optional.empty();
            }
        } else {
            detalhe.setMensagemErro(String.format("Não encontrou o boleto para o Código de Conciliação %s",
                    dadoWebHook.getCodigoConciliacaoSolicitacao()));
        }

        log.debug("Validou que é pagamento");
        return boleto;
    }

    /**
     * Finds the boleto by the record's txid and stores the txid and end-to-end id on the detail.
     * Unlike the other two lookups, this path does not call validarPagamento, so no status check
     * is applied.
     */
    private Optional<Bloqueto> processarWebHookArrecadacaoIntegradaPix(DadosWebHookDTO dadoWebHook,
                                                                       IntegracaoPixPagoDetalhe detalhe) {
        log.debug("Chegou no processarWebHookArrecadacaoIntegradaPix txID {}", dadoWebHook.getTxid());
        if (StringUtils.isBlank(dadoWebHook.getTxid())) {
            detalhe.setObservacao(
                    String.format("WebHook não retornou o TXID do pagamento Pix para o tipo de convênio %s :",
                            TipoConvenioWebHook.ARRECADACAO_INTEGRADA_PIX.getValue()));
            return Optional.empty();
        }

        Optional<Bloqueto> boleto = boletoService.findByTxid(dadoWebHook.getTxid());

        detalhe.setE2eid(dadoWebHook.getEndToEndId());
        detalhe.setTxid(dadoWebHook.getTxid());
        detalhe.setBuscaPorE2E(FALSE);

        return boleto;
    }

    /**
     * Matches the cobrança id, after removerZerosEsquerda, against the boleto's nosso número, then
     * requires a paid status through validarPagamento when a boleto is found.
     */
    private Optional<Bloqueto> processarWebHookCobranca(DadosWebHookDTO dadoWebHook, IntegracaoPixPagoDetalhe detalhe) {
        log.debug("Chegou no processarWebHookCobranca IdCobrança {}", dadoWebHook.getIdCobranca());
        if (StringUtils.isBlank(dadoWebHook.getIdCobranca())) {
            detalhe.setObservacao(String.format(
                    "WebHook não retornou o ID da cobrança do pagamento Pix para o tipo de convênio %s :",
                    TipoConvenioWebHook.COBRANCA_BB.getValue()));
            return Optional.empty();
        }

        Optional<Bloqueto> boleto = boletoService.findByNossoNumero(removerZerosEsquerda(dadoWebHook.getIdCobranca()));

        detalhe.setBuscaPorE2E(FALSE);

        if (boleto.isPresent()) {
            log.debug("Encontrou o bloqueto {}", boleto.get().getId());
            if (!validarPagamento(boleto.get(),dadoWebHook, detalhe)) {
                return Optional.empty();
            }

        }

        log.debug("Validou que é pagamento");
        return boleto;
    }

    /**
     * Returns true only when the record's status code equals one of three paid codes: EFETIVADO,
     * BAIXA_OPERACIONAL_BB or BAIXA_OPERACIONAL_OUTROS. Any other code records a not-yet-paid
     * observation and returns false.
     */
    private boolean validarPagamento(Bloqueto boleto, DadosWebHookDTO dadoWebHook, IntegracaoPixPagoDetalhe detalhe) {
        // A boleto with no txid only gets an observation; it is not rejected on that ground.
        if (StringUtils.isBlank(boleto.getTxidPix())) {
            detalhe.setObservacao(
                    String.format("Boleto encontrado mas não possui TXID. Nosso Número: %s . Importação: %s",
                            dadoWebHook.getCodigoConciliacaoSolicitacao(), dadoWebHook.getTipoConvenioWebHook()));
        }

        Long statusPagamento = dadoWebHook.getStatusPagamento();
        log.debug("Chegou no validarPagamento status do pagamento {}", dadoWebHook.getStatusPagamento());

        if ((!StatusPagamentoSolicitacao.EFETIVADO.getCodigo().equals(statusPagamento)) &&
                (!StatusPagamentoWebHookCobranca.BAIXA_OPERACIONAL_BB.getCodigo().equals(statusPagamento)) &&
                (!StatusPagamentoWebHookCobranca.BAIXA_OPERACIONAL_OUTROS.getCodigo().equals(statusPagamento))) {
            detalhe.setObservacao(
                    String.format("Boleto encontrado porém ainda não está pago. Código status retornado: %s .Importação: %s ",
                            statusPagamento, dadoWebHook.getTipoConvenioWebHook()));
            log.debug("Chegou o boleto mas o status retornado pelo banco não é pago {}",
                    dadoWebHook.getStatusPagamento());
            return false;
        }
        return true;
    }

    /**
     * Stamps the log with the convênio id, the current time, the reference date and the logged-in
     * user name. The local variable named log hides the class logger inside this method.
     */
    private IntegracaoPixPagoLog buildLog(Convenio convenio, LocalDate dataReferencia) {
        IntegracaoPixPagoLog log = new IntegracaoPixPagoLog();

        log.setConvenio(convenio.getId());
        log.setDataIntegracao(LocalDateTime.now());
        log.setDataReferencia(dataReferencia);
        log.setUsuario(SecurityUtils.getUserName());

        return log;
    }

    /**
     * Checks the daily movement first, then reuses an open lot for the same convênio and date or
     * creates one. resultado.loteNovo is true only when a new lot was created.
     */
    private PagamentoLote getPagamentoLote(Convenio convenio, LocalDate dataReferencia, Long entidade,
                                           ImportacaoPixPagoResultadoDTO resultado, String nomeArquivo) {

        // Runs before any lot lookup or creation, so if the check throws, no lot is touched.
        validaMovimentacao(entidade, dataReferencia);
        Optional<PagamentoLote> loteJaExistente =
                pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);

        resultado.setLoteNovo(loteJaExistente.isEmpty());

        return loteJaExistente
                .orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia, nomeArquivo));
    }

    private void validaMovimentacao(Long entidade, LocalDate dataReferencia) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataReferencia);
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    /**
     * Creates an open PIX lot with movement and credit dates set to the reference date and the lot
     * date set to today. Only entity and exercise are set on the key here, and the saved instance
     * returned by pagamentoLoteService is what the caller uses.
     */
    private PagamentoLote createPagamentoLote(Convenio convenio, Long entidade, LocalDate dataReferencia,
                                              String nomeArquivo) {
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
        pagamentoLote.setArquivoRetorno(Boolean.FALSE);
        pagamentoLote.setLoteManual(Boolean.FALSE);
        pagamentoLote.setNumeroBaixas(0L);
        pagamentoLote.setTipoArquivo(TipoArquivoRetornoPagamento.RETORNO_PIX);
        pagamentoLote.setObservacao("Lote gerado pela importação de pix");
        pagamentoLote.setNomeArquivo(nomeArquivo);

        return pagamentoLoteService.save(pagamentoLote, null);
    }

    /**
     * Joins the convênio number with the reference day and the current time of day. For convênio
     * 12345 at 14:30:05, the name is importacao_pix_12345_ followed by the reference day's
     * yyyyMMdd and _143005.
     */
    private String getNomeArquivoPixPago(Long convenio, LocalDate dataReferencia) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime dataReferenciaComHoraAtual =
                dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());

        return String.format("importacao_pix_%d_%s", convenio, FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual));
    }

    /**
     * Handles a pushed payload for a Banco do Brasil convênio with an active webhook. All records
     * share a reference date taken from the first record; an empty payload fails at get(0).
     * Depending on criarLotePgtPix, records either become lot items or directly pay their
     * installments.
     */
    @Override
    public IntegracaoPixPagoLog processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio, IntegracaoPixPagoLog pixLog) {
        log.debug("Chegou no processarPixPagosWebHook do BB {}", pixPagos != null ? "pixPagos não está nulo" : "pixPagos está nulo");
        // Only an explicit FALSE rejects the webhook flag; a null value lets processing go on.
        if (Boolean.FALSE.equals(convenio.getWebhookPixAtivo())) {
            throw ConvenioBancoValidationException.webhookNaoAtivo(convenio);
        }

        if (Boolean.FALSE.equals(convenio.permiteWebhook()) || !Banco.CODIGO_BANCO_BRASIL.equals(convenio.getBanco().getId())) {
            throw ConvenioBancoValidationException.bancoNaoPossuiPix(convenio);
        }

        List<DadosWebHookDTO> listDadosWebHookDTO = DadosWebHookDTO.from(pixPagos);
        Long entidade = contextService.getEntidadePrincipal();

        LocalDate dataReferencia = getDataReferencia(listDadosWebHookDTO.get(0));
        pixLog.setDataReferencia(dataReferencia);
        pixLog.setQuantidadeRegistros(listDadosWebHookDTO.size());

        List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = new ArrayList<>();
        log.debug("cria lote  {}", convenio.getCriarLotePgtPix());
        // Lots are built only when the flag is explicitly TRUE; FALSE or null takes the
        // direct-payment path.
        if (Boolean.TRUE.equals(convenio.getCriarLotePgtPix())) {
            processarLotePagamentoPix(convenio, pixLog, baixaAutomaticaDetalhes, listDadosWebHookDTO, dataReferencia, entidade);
        } else {
            listDadosWebHookDTO.forEach(dadosWebHookDTO -> processarPixPago(dadosWebHookDTO, pixLog));
        }

        return pixLog;
    }

    /**
     * Lot-building path for webhooks. It mirrors the end of importarPixPago but passes a throwaway
     * result DTO, and it saves the log in its finally block before the caller returns the same
     * log.
     */
    private void processarLotePagamentoPix(Convenio convenio, IntegracaoPixPagoLog log, List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes, List<DadosWebHookDTO> dadosWebHook, LocalDate dataReferencia, Long entidade) {
        try {
            baixaAutomaticaDetalhes.addAll(processarPixPagos(dadosWebHook, log));
            if (!baixaAutomaticaDetalhes.isEmpty()) {
                PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO(), getNomeArquivoPixPago(convenio.getConvenio(), dataReferencia));
                AtomicLong sequencia = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
                salvarItensGerados(baixaAutomaticaDetalhes, lote, sequencia);
                log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
            }
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(log);
        }
    }

    /**
     * Does nothing for Banco do Brasil.
     */
    @Override
    public void togglePixBoletoPagoWebhook(Convenio convenio) {
    }

    /**
     * Pays each distinct installment linked to the found boleto. distinct() ensures an installment
     * reached through several tribute links is paid once. Because saveLog runs in the finally
     * block, the log is saved once for every record processed this way.
     */
    private void processarPixPago(DadosWebHookDTO dadosWebHookDTO, IntegracaoPixPagoLog log) {
        try {
            IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
            log.getDetalhes().add(detalhe);
            Bloqueto bloqueto = getBloquetoByTipoConvenio(dadosWebHookDTO, detalhe).orElse(null);

            if (Objects.isNull(bloqueto)) {
                return;
            }

            bloqueto.getDebitos().stream()
                    .map(BoletoDebito::getId)
                    .map(BoletoDebitoID::getDebitoParcelaTributo)
                    .map(DebitoParcelaTributo::getDebitoParcela)
                    .distinct()
                    .forEach(debitoParcelaService::pagarParcelaWebHookPix);
        } catch (Exception e) {
            String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
            log.setErro(mensagemErro);
            throw e;
        } finally {
            saveLog(log);
        }
    }

    /**
     * Reads the reference timestamp from a record, drops everything from the first '.' onward, and
     * parses it with the day-first pattern for COBRANCA_BB or the ISO-style pattern otherwise. A
     * value ending in T10:15:30.123-03:00 is parsed from its part ending in T10:15:30.
     */
    public LocalDate getDataReferencia(DadosWebHookDTO dadosWebHookDTO) {
        String timestamp = Optional.ofNullable(dadosWebHookDTO.getDataReferencia())
                .orElseThrow(() -> new EloValidationException("Não foi possível obter a data de referência dos pix pagos."));

        if (timestamp.contains(".")) {
            timestamp = timestamp.substring(0, timestamp.indexOf('.'));
        }

        DateTimeFormatter formatter = DATE_TIME_FORMATTER_AMERICANO;

        if (dadosWebHookDTO.getTipoConvenioWebHook().equals(TipoConvenioWebHook.COBRANCA_BB)) {
            formatter = DATE_TIME_FORMATTER_BR;
        }

        try {
            LocalDateTime localDateTime = LocalDateTime.parse(timestamp, formatter);
            return localDateTime.toLocalDate();
        } catch (DateTimeParseException e) {
            throw new EloValidationException("Erro ao converter a data de referência: " + e.getMessage());
        }
    }
}
