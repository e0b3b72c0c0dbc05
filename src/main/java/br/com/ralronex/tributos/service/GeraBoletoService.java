/*
 * Generates bank payment slips (Bloqueto) for tax debts and saves them. The geraBoleto entry
 * points first pick a payment method and a reference date. They then load the chosen open
 * installments through a SQL filter and validate the payment method, the agreement and the
 * emission rules. Finally they split the debts into groups and call createBoleto once per group.
 * For each slip, createBoleto picks a model and dates, attaches the debit entries, recomputes
 * totals, obtains the nosso número or barcode from the bank integration or a local generator,
 * saves the slip and may request a Pix QR code. GeraBoletoDTO is mutated along the way (reference
 * date, computed due date), so later steps read values that earlier steps wrote. Separate paths
 * build slips for negotiated payments, with pro-rata distribution and a fixed discount, and
 * resolve print URLs through the PDF service.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.NossoNumeroFebraban;
import br.com.ralronex.tributos.domain.NossoNumeroPadrao;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.dto.AgrupamentoTributosDTO;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.DadosCriaBoletoAgrupadoDTO;
import br.com.ralronex.tributos.dto.DataReferenciaVencimentoBoletoDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoWebIssDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.StatusPagamentoNegociado;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.acrescimo.DividaFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDebitoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDescontoDTO;
import br.com.ralronex.tributos.dto.enums.TipoDescontoBoletoEspecial;
import br.com.ralronex.tributos.dto.negociacaodebito.GeraBoletoNegociacaoDTO;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoParamatroService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.datacorrecao.BuscaDataVencimentoBloqueto;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.CodigoBarrasException;
import br.com.ralronex.tributos.service.exception.ConvenioBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.DividaFormaPagamentoException;
import br.com.ralronex.tributos.service.exception.FormaPagamentoPadraoNotFoundException;
import br.com.ralronex.tributos.service.exception.GeraBoletoException;
import br.com.ralronex.tributos.service.exception.ModeloBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;
import br.com.ralronex.tributos.service.exception.TipoCodigoBarrasBoletoNotFoundException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoDescricaoService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixReceiver;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.PessoaCadastroUtils;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;
import static br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum.FORMA_PAGAMENTO_PADRAO;
import static br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum.FORMA_PAGAMENTO_PADRAO_NEGOCIADO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.GERA_BOLETO_EM_DIAS_UTEIS;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.UTILIZA_FORMA_PAGAMENTO_REFIS;
import static com.google.common.base.Predicates.not;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.math.BigDecimal.ZERO;
import static java.util.Comparator.comparing;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;

/**
 * Serviço de negócios para geração de um bloqueto.
 *
 */
@Service
@Transactional
@Slf4j
@RequiredArgsConstructor
public class GeraBoletoService {

    /**
     * Correction-form code compared with each debt's formaCorrecao in dataVencimentoBoleto. On a
     * match the due-date search is told the debt is corrected by minimum wage (setSalarioMinimo
     * true).
     */
    public static final Long FORMA_CORRECAO_SALARIO_MINIMO = 3l;
    private final static String SEQUENCE_NOSSO_NUMERO_SICOOB = "s05nossonumerosicoob";
    /**
     * Maximum number of ids per query in loadDebitoParcelasTributos. For example, 70,000 ids
     * become three queries of 30,000, 30,000 and 10,000 ids.
     */
    private static final int BATCH_SIZE = 30_000;
    private final BoletoRepository boletoRepository;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final ContextService contextService;
    private final CadastroGeralService cadastroGeralService;
    private final DividaFormaPagamentoService dividaFormaPagamentoService;
    private final ValidaEmissaoBoletoService validaEmissaoBoletoService;
    private final DebitoEmAbertoService debitoEmAbertoService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    private final MotivoDeducaoService motivoDeducaoService;
    private final ParametroGeralService parametroGeralService;
    private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;
    private final IntegracaoPixReceiver integracaoPixReceiver;
    private final PessoaService pessoaService;
    private final EntityManager em;
    private final ProtestoService protestoService;
    private final AisePdfService aisePdfService;
    private final ModeloBoletoService modeloBoletoService;
    private final DiaUtilService diaUtilService;
    private final CalculoAcrescimoParamatroService calculoAcrescimoParamatroService;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final IntegracaoBoletoDescricaoService integracaoBoletoDescricaoService;
    private final BoletoEspecialCalculoService boletoEspecialCalculoService;

    /**
     * Simplest entry point. The payment method comes from resolveFormaPagamento and the "only
     * constituted debts" flag comes from the DTO. No precomputed surcharge lists and no customizer
     * are passed.
     */
    public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO) {
        var formaPagamento = resolveFormaPagamento(geraBoletoDTO);
        return geraBoleto(geraBoletoDTO, formaPagamento, geraBoletoDTO.getSomenteConstituidos());
    }

    /**
     * Geração do boleto com customização antes da finalização
     *
     * @param geraBoletoDTO
     * @param customizer
     * @return
     */
    public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO, Consumer<Bloqueto> customizer) {
        // Same as the one-argument form, but forwards the customizer. createBoleto applies it to
        // each slip after the debit entries are attached and before atualizaValoresBoleto runs, so
        // changes the customizer makes to entries are reflected in the slip totals.
        var formaPagamento = resolveFormaPagamento(geraBoletoDTO);
        return geraBoleto(geraBoletoDTO, formaPagamento, geraBoletoDTO.getSomenteConstituidos(), null, customizer);
    }

    /**
     * Verificar se a data de referencia estará á menor, com o parametro setado em NAO e quando a data de referencia for vazia terá o valor preenchido com a data igual a data atual do sistema.
     *
     * @param geraBoletoDTO
     */
    private void verificaDataReferenciaGuiaAgrupada(GeraBoletoDTO geraBoletoDTO) {
        // With carnet printing the reference date is always reset to the context's current date.
        // Otherwise it is defaulted to today only when DATA_REFERENCIA_GUIA_AGRUPADA is off and no
        // date was given. With the parameter on and no date, it stays null, and the check below is
        // skipped.
        var utilizaDataReferencia = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.DATA_REFERENCIA_GUIA_AGRUPADA);
        if (Boolean.TRUE.equals(geraBoletoDTO.getImpressaoCarne()) || (!utilizaDataReferencia && Objects.isNull(geraBoletoDTO.getDataReferencia()))) {
            geraBoletoDTO.setDataReferencia(contextService.getDataAtual());
        }
        // Past reference dates are rejected. A date equal to the context date passes, because
        // isBefore is strict.
        if (Objects.nonNull(geraBoletoDTO.getDataReferencia())
                && geraBoletoDTO.getDataReferencia().isBefore(contextService.getDataAtual())) {
            throw GeraBoletoException.dataReferenciaMenor();
        }
    }


    /**
     * Exceptions thrown from this call do not mark the surrounding transaction for rollback. The
     * caller supplies the payment method, the constituted-only flag and precomputed surcharge
     * lists, so no parameter lookup for the method happens here.
     */
    @Transactional(noRollbackFor = Exception.class)
    public List<Bloqueto> geraBoletoCarneCalculo(GeraBoletoDTO geraBoletoDTO, Long formaPagamento, Boolean somenteDebitosConstituidos,
                                                 ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos) {
        return geraBoleto(geraBoletoDTO, formaPagamento, somenteDebitosConstituidos, parametrosAcrescimos, null);
    }

    /**
     * The explicit payment method can still be overridden inside the main overload when the
     * user-selected method is allowed by UTILIZA_OUTRAS_FORMAS_PAG_ATEND.
     */
    public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO, final Long formaPagamento, Boolean somenteDebitosConstituidos) {
        return geraBoleto(geraBoletoDTO, formaPagamento, somenteDebitosConstituidos, null, null);
    }

    /**
     * Runs in a new transaction, independent of the caller's, so its slips commit or roll back on
     * their own. Spring only applies this when the call goes through the proxy, not through this.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public List<Bloqueto> geraBoletoEmNovaTransacao(GeraBoletoDTO geraBoletoDTO, final Long formaPagamento, Boolean somenteDebitosConstituidos) {
        return geraBoleto(geraBoletoDTO, formaPagamento, somenteDebitosConstituidos, null, null);
    }

    /**
     * Same new-transaction behaviour as above. The payment method is resolved from the DTO and
     * parameters, and the precomputed surcharge lists are forwarded to createBoleto.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO, ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos) {
        var formaPagamento = resolveFormaPagamento(geraBoletoDTO);
        return geraBoleto(geraBoletoDTO, formaPagamento, geraBoletoDTO.getSomenteConstituidos(), parametrosAcrescimos, null);
    }

    public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO, Long formaPagamento, Boolean somenteDebitosConstituidos,
                                     ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos) {
        return geraBoleto(geraBoletoDTO, formaPagamento, somenteDebitosConstituidos, parametrosAcrescimos, null);
    }

    public List<Bloqueto> geraBoleto(GeraBoletoDTO geraBoletoDTO, final Long formaPagamento, Boolean somenteDebitosConstituidos,
                                     ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos, Consumer<Bloqueto> customizer) {
        // Precedence: the user-selected method (if the parameter allows it), then the passed
        // value, then the configured default. This value is used for validation, due dates, Refis
        // and every slip in this call.
        final var formaPagamentoEfetivo = determinarFormaPagamento(geraBoletoDTO, formaPagamento);

        // The stopwatch is reset between phases, so each debug line reports only the duration of
        // its own phase.
        var stopwatch = Stopwatch.createStarted();
        log.debug("gerarBoleto() - Verificando data de referência de guia agrupada.");
        // Runs before debts are loaded, because the checked or defaulted reference date feeds the
        // Refis adjustment and the date chain below.
        verificaDataReferenciaGuiaAgrupada(geraBoletoDTO);
        log.debug("gerarBoleto() - verificação de data de referência levou {}.", stopwatch);
        stopwatch.reset().start();

        log.debug("gerarBoleto() - Carregando debitos em aberto.");
        // Builds an OR-joined predicate of (debit id, installment) pairs. loadDebitoEmAberto turns
        // it into open-debt rows, optionally restricted to constituted debts.
        final var filtro = mountFiltro(geraBoletoDTO.getDebitos());
        var listaDebitosBoletoDTO = debitoEmAbertoService.loadDebitoEmAberto(filtro, somenteDebitosConstituidos);
        // The Refis adjustment runs before the date chain, so the chain starts from the possibly
        // earlier Refis due date.
        ajustarDataReferenciaParaRefis(geraBoletoDTO, listaDebitosBoletoDTO, formaPagamentoEfetivo);
        var dataReferencia = getDataReferenciaParaGeracaoBoleto(listaDebitosBoletoDTO, geraBoletoDTO);
        // The computed reference date is written back to the DTO. The due-date calculation, the
        // reuse lookup and the surcharge date for carnet printing all read it from there.
        geraBoletoDTO.setDataReferencia(dataReferencia);
        log.debug("gerarBoleto() - Carregar debitos em aberto levou {}.", stopwatch);

        // The slip's exercise falls back to the context's current exercise when the DTO leaves it
        // null. It is used for validation and for each createBoleto call.
        final Long exercicioBoleto = nonNull(geraBoletoDTO.getExercicio()) ? geraBoletoDTO.getExercicio() : contextService.getExercicioAtual();
        // Throws before any slip is built if the list is empty, a debt lacks the payment method,
        // an agreement is missing, or the debts span several agreements.
        validaEmissaoBoleto(exercicioBoleto, formaPagamentoEfetivo, listaDebitosBoletoDTO);

        stopwatch.reset().start();
        log.debug("gerarBoleto() - Agregar debitos por tipo parcela.");
        // Each inner list becomes one slip. How debts are split depends on the slip type; see
        // agregaDebitoPorTipoBoleto.
        List<List<DebitoEmAbertoDTO>> geracaoBoleto = agregaDebitoPorTipoBoleto(geraBoletoDTO.getTipoBoleto(), listaDebitosBoletoDTO);
        var elapsedTime = stopwatch.stop();
        log.debug("gerarBoleto() - Agregar debitos por tipo parcela levou {}.", elapsedTime);

        // Both parameters are read once, outside the per-group loop, so every group in this call
        // sees the same setting.
        var reaproveitaBoleto = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.REAPROVEITA_BOLETO);
        var calcularDataVencimentoBoleto = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CALCULAR_VENCIMENTO_BOLETO);

        Boolean calcularDataVencimentoCorrecao;
        Long numeroDiasDataVencimento;
        Boolean geraBoletoEmDiasUteis;
        // When CALCULAR_VENCIMENTO_BOLETO is off, dataVencimentoBoleto never runs.
        // dataVencimentoCalculada then keeps whatever value the caller put in the DTO, and the
        // placeholder values below are unused.
        if (Boolean.TRUE.equals(calcularDataVencimentoBoleto)) {
            // calcularDataVencimentoCorrecao is true only when DATA_VENCIMENTO_BLOQUETO equals
            // "C", ignoring case. Any other value gives false.
            calcularDataVencimentoCorrecao = parametroGeralService.getParamValueAsString(ParametroGeralEnum.DATA_VENCIMENTO_BLOQUETO,
                    MODULO_TRIBUTARIO.getValue()).equalsIgnoreCase("C");
            numeroDiasDataVencimento = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.NUMERO_DIAS_VENCIMENTO_BOLETO,
                    MODULO_TRIBUTARIO.getValue());
            geraBoletoEmDiasUteis = parametroGeralService.getParamValueAsBoolean(GERA_BOLETO_EM_DIAS_UTEIS);
        } else {
            calcularDataVencimentoCorrecao = null;
            numeroDiasDataVencimento = 0L;
            geraBoletoEmDiasUteis = Boolean.FALSE;
        }
        // Cache of payment-method configurations keyed "entidade-exercicio-divida-forma", shared
        // by all groups. Each combination is fetched once per call, unless the lookup returns
        // null: computeIfAbsent stores no null, so that key is queried again.
        Map<String, DividaFormaPagamentoDTO> dividasFormaPagamento = new HashMap<>();

        return geracaoBoleto.stream()
                .map(debitos -> {
                    // The computed due date is stored on the shared DTO. Each group overwrites the
                    // previous group's value before its own slip is created.
                    if (Boolean.TRUE.equals(calcularDataVencimentoBoleto)) {
                        preencheDividaFormaPagamentoDTO(dividasFormaPagamento, debitos, formaPagamentoEfetivo);
                        dataVencimentoBoleto(dividasFormaPagamento, formaPagamentoEfetivo, debitos, geraBoletoDTO, numeroDiasDataVencimento,
                                calcularDataVencimentoCorrecao, geraBoletoEmDiasUteis);
                    }
                    if (Boolean.TRUE.equals(reaproveitaBoleto)) {
                        // Looks up existing slips for these installments that are still valid at
                        // the reference date. A slip is reused only if it has the same number of
                        // debit entries as the group. For example, with a 3-debt group and found
                        // slips of 3 and 5 entries, the 3-entry slip is returned and nothing new
                        // is saved.
                        var boletos = getBoletos(debitos, geraBoletoDTO.getDataReferencia());
                        var boleto = boletos.stream().filter(blt -> blt.getDebitos().size() == debitos.size()).findFirst();
                        return boleto.orElseGet(
                                () -> createBoleto(geraBoletoDTO, exercicioBoleto, formaPagamentoEfetivo, debitos, FALSE, parametrosAcrescimos, customizer));
                    }
                    return createBoleto(geraBoletoDTO, exercicioBoleto, formaPagamentoEfetivo, debitos, FALSE, parametrosAcrescimos, customizer);
                }).collect(Collectors.toList());
    }

    /**
     * Only the first debt whose configuration for the selected method has type REFIS is
     * considered; the loop stops there even if no change is made. If the reference date is after
     * that configuration's due date, the reference date moves back to it. Example: reference on
     * the 20th, Refis due on the 15th, new reference the 15th. Debts with no configuration or
     * another type are skipped.
     */
    private void ajustarDataReferenciaParaRefis(GeraBoletoDTO geraBoletoDTO, List<DebitoEmAbertoDTO> debitosEmAberto, Long formaPagamentoSelecionada) {
        if (Objects.isNull(formaPagamentoSelecionada) || Objects.isNull(debitosEmAberto) || debitosEmAberto.isEmpty()) {
            return;
        }
        boolean utilizaRefis = parametroGeralService.getParamValueAsBoolean(UTILIZA_FORMA_PAGAMENTO_REFIS);
        if (!utilizaRefis) {
            return;
        }
        LocalDate dataReferencia = geraBoletoDTO.getDataReferencia();
        if (Objects.isNull(dataReferencia)) {
            return;
        }
        for (DebitoEmAbertoDTO debito : debitosEmAberto) {
            DividaFormaPagamento dividaFormaPagamento = dividaFormaPagamentoService.findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(debito.getEntidade(),
                    debito.getExercicio(), debito.getDivida(), formaPagamentoSelecionada);
            if (Objects.isNull(dividaFormaPagamento) || Objects.isNull(dividaFormaPagamento.getFormaPagamento())
                    || !TipoFormaPagamento.REFIS.equals(dividaFormaPagamento.getFormaPagamento().getTipoFormaPagamento())) {
                continue;
            }
            LocalDate vencimentoFormaPagamento = dividaFormaPagamento.getVencimento();
            if (Objects.nonNull(vencimentoFormaPagamento) && dataReferencia.isAfter(vencimentoFormaPagamento)) {
                geraBoletoDTO.setDataReferencia(vencimentoFormaPagamento);
            }
            break;
        }
    }

    /**
     * Returns the user-selected method when UTILIZA_OUTRAS_FORMAS_PAG_ATEND is on and one was
     * given. Otherwise returns the FORMA_PAGAMENTO_PADRAO parameter, which throws
     * FormaPagamentoPadraoNotFoundException if it is missing.
     */
    private Long resolveFormaPagamento(GeraBoletoDTO geraBoletoDTO) {
        var permiteSelecionarOutraFormaPagamento = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_OUTRAS_FORMAS_PAG_ATEND);
        if (permiteSelecionarOutraFormaPagamento && nonNull(geraBoletoDTO.getFormaPagamentoSelecionadaId())) {
            return geraBoletoDTO.getFormaPagamentoSelecionadaId();
        }
        return getFormaPagamento();
    }

    private Long determinarFormaPagamento(GeraBoletoDTO geraBoletoDTO, Long formaPagamento) {
        var permiteSelecionarOutraFormaPagamento = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_OUTRAS_FORMAS_PAG_ATEND);
        if (permiteSelecionarOutraFormaPagamento && nonNull(geraBoletoDTO.getFormaPagamentoSelecionadaId())) {
            return geraBoletoDTO.getFormaPagamentoSelecionadaId();
        }

        if (nonNull(formaPagamento)) {
            return formaPagamento;
        }

        // Reached only when the selected id is unusable and no method was passed, so
        // resolveFormaPagamento here ends with the configured default.
        return resolveFormaPagamento(geraBoletoDTO);
    }

    /**
     * Rules are tried in this order, and the first non-empty result wins: Simples Nacional,
     * per-debt limit, protest, month end when a debt is overdue, earliest due date. If none
     * applies, the result is the next business day after the reference date. A null reference date
     * uses LocalDate.now(), not the context date. orElse computes the business-day fallback even
     * when a rule matched.
     */
    public LocalDate getDataReferenciaParaGeracaoBoleto(List<DebitoEmAbertoDTO> debitosAberto, GeraBoletoDTO geraBoletoDTO) {
        LocalDate dataReferenciaReal = Optional.ofNullable(geraBoletoDTO.getDataReferencia()).orElse(LocalDate.now());
        return getDataReferenciaGuiaSuperSimples(debitosAberto, dataReferenciaReal)
                .or(() -> getDataReferenciaLimitadaPelaDivida(debitosAberto, dataReferenciaReal))
                .or(() -> getDataReferenciaProtesto(geraBoletoDTO))
                .or(() -> getDataReferenciaUltimoDiaMesSeTiverDebitoVencido(debitosAberto, dataReferenciaReal))
                .or(() -> getMenorDataDentreDebitosSelecionados(debitosAberto, dataReferenciaReal))
                .orElse(diaUtilService.getProximoDiaUtil(dataReferenciaReal));
    }

    /**
     * Returns the earlier of the reference date and the smallest due date among the debts, without
     * business-day shifting. Example: reference 10 June, earliest due 5 June, result 5 June. With
     * earliest due 20 June, the result is 10 June. An empty list gives empty.
     */
    public Optional<LocalDate> getMenorDataDentreDebitosSelecionados(List<DebitoEmAbertoDTO> debitosEmAberto, LocalDate dataReferenciaReal) {
        if (!isControleVencimentoMenorDataVencimentoDebitoVincendo()) {
            return Optional.empty();
        }

        return debitosEmAberto.stream()
                .min(comparing(CalculaAcrescimoBaseDTO::getDataVencimento))
                .map(CalculaAcrescimoBaseDTO::getDataVencimento)
                .map(menorDataVencimento -> dataReferenciaReal.isBefore(menorDataVencimento) ? dataReferenciaReal : menorDataVencimento);
    }

    /**
     * Applies only when some debt's due date is before today's system date. A reference before the
     * current month's last day becomes the next business day from the reference. Otherwise the
     * result is getDiaUtilAnterior of the month's last day. Example: today 10 June, reference 12
     * June, result is the next business day from 12 June. With reference 2 July, the result is the
     * business day before 30 June.
     */
    public Optional<LocalDate> getDataReferenciaUltimoDiaMesSeTiverDebitoVencido(List<DebitoEmAbertoDTO> debitosAberto, LocalDate dataReferencia) {
        if (!isControleVencimentoUltimoDiaMes() || debitosAberto.isEmpty()) {
            return Optional.empty();
        }

        var hasDebitoVencido = debitosAberto.stream().anyMatch((debito) -> debito.getDataVencimento().isBefore(LocalDate.now()));

        if (!hasDebitoVencido) {
            return Optional.empty();
        }

        LocalDate ultimoDiaMesAtual = LocalDate.now().with(TemporalAdjusters.lastDayOfMonth());
        LocalDate dataFinal = dataReferencia.isBefore(ultimoDiaMesAtual) ?
                diaUtilService.getProximoDiaUtil(dataReferencia) :
                diaUtilService.getDiaUtilAnterior(ultimoDiaMesAtual);
        return Optional.of(dataFinal);
    }

    /**
     * Previews the reference date that generation would use for the selected installments. It runs
     * the same chain with protest off and sets limitarDataReferencia when the chain changed the
     * date. An empty list, or any exception inside the try (logged), returns the input date
     * unchanged.
     */
    public DataReferenciaVencimentoBoletoDTO getDataReferenciaParaSelecaoDebitos(List<DebitoParcelaDTO> parcelas, LocalDate dataReferencia) {
        if (parcelas.isEmpty()) {
            return DataReferenciaVencimentoBoletoDTO.responseWith(dataReferencia);
        }

        try {
            var filtro = mountFiltro(parcelas);
            List<DebitoEmAbertoDTO> listaDebitosBoletoDTO = debitoEmAbertoService.loadDebitoEmAberto(filtro, Boolean.FALSE);

            GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
            geraBoletoDTO.setDataReferencia(dataReferencia);
            geraBoletoDTO.setProtesto(Boolean.FALSE);
            LocalDate dataCalculada = this.getDataReferenciaParaGeracaoBoleto(listaDebitosBoletoDTO, geraBoletoDTO);

            return DataReferenciaVencimentoBoletoDTO.responseWith(dataCalculada)
                    .limitarDataReferencia(!dataCalculada.equals(dataReferencia));
        } catch (Exception e) {
            log.error("Não foi possível consultar data de referência para vencimento na geraçao de boletos", e);
            return DataReferenciaVencimentoBoletoDTO.responseWith(dataReferencia);
        }
    }

    /**
     * Applies when the Simples Nacional control is on and any debt is flagged superSimples. The
     * reference moves to the next business day, capped at the last business day of the current
     * system month. Example: if that next business day falls in the following month, the month's
     * last business day is returned.
     */
    public Optional<LocalDate> getDataReferenciaGuiaSuperSimples(List<DebitoEmAbertoDTO> debitosAberto, LocalDate dataReferencia) {
        if(isControleVencimentoSimplesNacionalAtivo() && existeDividaSuperSimples(debitosAberto)) {
            var  ultimoDiaUtilDoMes = diaUtilService.getUltimoDiaUtilMes(LocalDate.now());
            var dataReferenciaDiaUtil = diaUtilService.getProximoDiaUtil(dataReferencia);
            var result = dataReferenciaDiaUtil.isAfter(ultimoDiaUtilDoMes) ? ultimoDiaUtilDoMes : dataReferenciaDiaUtil;
            return Optional.of(result);
        }

        return Optional.empty();
    }

    /**
     * Only debts with a generation limit date count. The smallest limit date, moved back to a
     * business day, caps the reference date moved forward to a business day. Example: reference
     * Saturday 8 moves to Monday 10. With a limit of Wednesday 12, Monday 10 stands. With a limit
     * of Sunday 9, the result is the prior business day, Friday 7.
     */
    public Optional<LocalDate> getDataReferenciaLimitadaPelaDivida(List<DebitoEmAbertoDTO> debitosAberto, LocalDate dataReferencia) {
        List<DebitoEmAbertoDTO> debitosAbertoComDataLimite = debitosAberto.stream()
                .filter(DebitoEmAbertoDTO::hasDataLimiteParaGeracaoBoleto)
                .toList();

        if (debitosAbertoComDataLimite.isEmpty()) {
            return Optional.empty();
        }

        LocalDate menorDataVencimentoPelaDivida = debitosAbertoComDataLimite.stream()
                .min(comparing(DebitoEmAbertoDTO::getDataLimiteVencimentoBoleto))
                .map(DebitoEmAbertoDTO::getDataLimiteVencimentoBoleto)
                .orElse(dataReferencia);

        LocalDate menorDataVencimentoPelaDividaDiaUtil = diaUtilService.getDiaUtilAnterior(menorDataVencimentoPelaDivida);
        LocalDate dataReferenciaDiaUtil = diaUtilService.getProximoDiaUtil(dataReferencia);

        LocalDate result = dataReferenciaDiaUtil.isAfter(menorDataVencimentoPelaDividaDiaUtil) ? menorDataVencimentoPelaDividaDiaUtil : dataReferenciaDiaUtil;

        return Optional.of(result);
    }

    /**
     * Applies when protest control is on and the DTO is a protest request. It returns the DTO's
     * own reference date unchanged, without the now() default and without business-day adjustment.
     */
    public Optional<LocalDate> getDataReferenciaProtesto(GeraBoletoDTO geraBoletoDTO) {
        if (isControleVencimentoProtesto() && Boolean.TRUE.equals(geraBoletoDTO.getProtesto())) {
            return Optional.of(geraBoletoDTO.getDataReferencia());
        }

        return Optional.empty();
    }

    /**
     * The four parameter checks use Boolean.TRUE.equals, so a missing or null parameter counts as
     * off and its rule returns empty.
     */
    private boolean isControleVencimentoSimplesNacionalAtivo() {
        return Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONTROLA_VENCIMENTO_SIMPLESNACIONAL, MODULO_TRIBUTARIO.getValue()));
    }

    private boolean isControleVencimentoProtesto() {
        return Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONTROLA_VENCIMENTO_BOLETO_PROTESTO, MODULO_TRIBUTARIO.getValue()));
    }

    private boolean isControleVencimentoUltimoDiaMes() {
        return Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONTROLA_VENCIMENTO_BOLETO_ULTIMO_DIA_MES, MODULO_TRIBUTARIO.getValue()));
    }

    private boolean isControleVencimentoMenorDataVencimentoDebitoVincendo() {
        return Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONTROLA_VENCIMENTO_MENOR_DEBITO_VINCENDO, MODULO_TRIBUTARIO.getValue()));
    }

    private boolean existeDividaSuperSimples(List<DebitoEmAbertoDTO> debitosAberto) {
        // A null superSimples flag counts as not Simples Nacional.
        return debitosAberto.stream().anyMatch(debitoEmAbertoDTO -> Boolean.TRUE.equals(debitoEmAbertoDTO.getSuperSimples()));
    }

    /**
     * The caller supplies the groups and shared data (payment configuration, tributes, holder). No
     * validation, reference-date chain or reuse lookup runs here, unlike in geraBoleto.
     */
    public List<Bloqueto> geraBoletoAgrupado(GeraBoletoDTO geraBoletoDTO, Long formaPagamento,
                                             ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos,
                                             List<List<DebitoEmAbertoDTO>> geracaoBoleto,
                                             DadosCriaBoletoAgrupadoDTO dadosCriaBoletoAgrupadoDTO) {
        return geracaoBoleto
                .stream()
                .map(debitos -> createBoletoAgrupado(geraBoletoDTO, formaPagamento, debitos, parametrosAcrescimos, dadosCriaBoletoAgrupadoDTO))
                .collect(Collectors.toList());
    }

    /**
     * Uses the default payment method and the current exercise, and includes non-constituted
     * debts. Slips are created with isSimplesOrSanepar true. That skips the surcharge calculation
     * and sets non-cota-única due dates to the earliest installment. The nosso número comes from
     * the agreement's local generator, and Pix generation is skipped.
     */
    public List<Bloqueto> geraBoletoSuperSimples(GeraBoletoDTO geraBoletoDTO) {
        final Long formaPagamento = getFormaPagamento();
        final Long exercicioAtual = contextService.getExercicioAtual();
        Boolean somenteConstituidos = FALSE;

        // Only an explicit FALSE resets the reference date to the context date. A null flag leaves
        // the DTO's date as given.
        if (Boolean.FALSE.equals(geraBoletoDTO.getUsaExercicioEspecificado())) {
            geraBoletoDTO.setDataReferencia(contextService.getDataAtual());
        }

        final String filtro = mountFiltro(geraBoletoDTO.getDebitos());
        List<DebitoEmAbertoDTO> listaDebitosBoletoDTO = debitoEmAbertoService.loadDebitoEmAberto(filtro, somenteConstituidos);

        if (Boolean.TRUE.equals(geraBoletoDTO.getEmiteBoletoFintel())) {
            // gravar emite boleto como true quando for para consultar no FINTEL
            listaDebitosBoletoDTO.forEach(debito -> debito.setEmiteBoleto(true));
        }

        validaEmissaoBoleto(exercicioAtual, formaPagamento, listaDebitosBoletoDTO);
        List<List<DebitoEmAbertoDTO>> geracaoBoleto = agregaDebitoPorTipoBoleto(geraBoletoDTO.getTipoBoleto(), listaDebitosBoletoDTO);

        return geracaoBoleto
                .stream()
                .map(debitos -> createBoleto(geraBoletoDTO, exercicioAtual, formaPagamento, debitos, Boolean.TRUE, null, null))
                .collect(Collectors.toList());
    }

    /**
     * Interest, fine and correction come from the request, not from calculation. createBoleto
     * receives isSimplesOrSanepar true, so they are not recalculated afterwards. A new
     * GeraBoletoDTO is built from the request for each group.
     */
    @Transactional
    public List<Bloqueto> geraBoletoWebIss(GeraBoletoWebIssDTO geraBoletoWebIssDTO) {
        final var formaPagamento = getFormaPagamento();
        final var exercicioAtual = contextService.getExercicioAtual();

        var listaDebitosBoletoDTO = carregarDebitoWebIss(geraBoletoWebIssDTO.getDebitos());
        // Only an explicit FALSE for possuiMotivoRecusa applies the request's values. TRUE or null
        // keeps the loaded values.
        if (Boolean.FALSE.equals(geraBoletoWebIssDTO.getPossuiMotivoRecusa())) {
            agregarAcrescimosDebitosWebIss(listaDebitosBoletoDTO, geraBoletoWebIssDTO);
        }

        validaEmissaoBoleto(exercicioAtual, formaPagamento, listaDebitosBoletoDTO);
        var geracaoBoleto = agregaDebitoPorTipoBoleto(geraBoletoWebIssDTO.getTipoBoleto(), listaDebitosBoletoDTO);

        return geracaoBoleto
                .stream()
                .map(debitos -> createBoleto(GeraBoletoDTO.from(geraBoletoWebIssDTO), exercicioAtual, formaPagamento, debitos, Boolean.TRUE, null, null))
                .toList();
    }

    private List<DebitoEmAbertoDTO> carregarDebitoWebIss(List<DebitoParcelaDTO> debitos) {
        final String filtro = mountFiltro(debitos);

        return debitoEmAbertoService.loadDebitoEmAberto(filtro, Boolean.FALSE);
    }

    private void agregarAcrescimosDebitosWebIss(List<DebitoEmAbertoDTO> debitos, GeraBoletoWebIssDTO geraBoletoWebIssDTO) {
        debitos.forEach(debito -> {
            // The same three amounts are copied to every debt. Example: two debts and juros 10
            // give each debt juros 10, so a slip holding both carries 20.
            debito.setValorJuros(geraBoletoWebIssDTO.getValorJuros());
            debito.setValorMulta(geraBoletoWebIssDTO.getValorMulta());
            debito.setValorCorrecao(geraBoletoWebIssDTO.getValorCorrecao());
        });
    }

    /**
     * Delegates to the Simples Nacional path. Exceptions do not mark the surrounding transaction
     * for rollback.
     */
    @Transactional(noRollbackFor = Exception.class)
    public List<Bloqueto> geraBoletoSanepar(GeraBoletoDTO geraBoletoDTO) {
        return geraBoletoSuperSimples(geraBoletoDTO);
    }

    /**
     * The order matters because the first failure is the one reported. An empty list is rejected
     * first. Then one query loads method and agreement rows for all debt ids, followed by the
     * method check, the agreement check and the domain emission rules.
     */
    public void validaEmissaoBoleto(Long exercicioAtual, Long formaPagamento, List<DebitoEmAbertoDTO> listaDebitosBoletoDTO) {

        if (listaDebitosBoletoDTO.isEmpty()) {
            throw GeraBoletoException.debitoNaoEmiteBoleto();
        }

        var stopwatch = Stopwatch.createStarted();
        log.debug("Carregando divida, forma de pagamento e convenio.");

        List<DividaFormaPagamentoConvenioDTO> listDividaFormaPagamentoConvenio = dividaFormaPagamentoService.findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(listaDebitosBoletoDTO.stream().map(CalculaAcrescimoBaseDTO::getIdDebito).collect(Collectors.toList()), formaPagamento, exercicioAtual);

        log.debug("Carregar divida, forma de pagamento e convenio levou {}", stopwatch);
        stopwatch.reset().start();

        log.debug("Iniciando a validação de forma de pagamento.");
        /**
         * Se a divida nao tiver forma de pagamento é mostrado um erro, customizado para isso.
         */
        validaFormaPagamento(listDividaFormaPagamentoConvenio, formaPagamento);
        log.debug("Validação de forma de pagamento levou {}.", stopwatch);

        stopwatch.reset().start();
        log.debug("Iniciando a validação de convenio.");

        /**
         * Se a divida nao tiver convenio é mostrado um erro, customizado para isso.
         */
        validaConvenio(listDividaFormaPagamentoConvenio);

        log.debug("Validação de convenio levou {}.", stopwatch);
        stopwatch.reset().start();

        log.debug("Iniciando a validação de emissão de boleto.");
        validaEmissaoBoletoService.validaEmissaoBoleto(listaDebitosBoletoDTO);

        log.debug("Validação de emissão de boleto levou {}.", stopwatch.stop());
    }

    private List<Bloqueto> getBoletos(List<DebitoEmAbertoDTO> debitos, LocalDate dataReferencia) {
        // Debts with a null installment-revenue id are left out of the reuse lookup.
        List<Long> ids = debitos.stream().map(DebitoEmAbertoDTO::getIdDebitoParcelaReceita)
                .filter(Objects::nonNull).collect(Collectors.toList());
        return boletoRepository.findByListIdDebitoParcelaReceitaAndNaoVencido(ids, dataReferencia);
    }

    /**
     * Método responsavel por criar o boleto agrupado
     *
     * @param geraBoletoDTO
     * @param formaPagamento
     * @param debitos
     * @param parametrosAcrescimos
     * @param dadosCriaBoletoAgrupadoDTO
     * @return
     */
    private Bloqueto createBoletoAgrupado(GeraBoletoDTO geraBoletoDTO, Long formaPagamento,
                                          List<DebitoEmAbertoDTO> debitos,
                                          ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos,
                                          DadosCriaBoletoAgrupadoDTO dadosCriaBoletoAgrupadoDTO) {
        log.debug("Inicio da geração do boleto");

        ModeloBoleto modeloBoleto;
        // Uses the DTO's model when one is given. Otherwise the model is resolved from the
        // supplied payment configuration, with the DTO's exercise.
        if (Optional.ofNullable(geraBoletoDTO.getModeloBoleto()).isEmpty()) {

            modeloBoleto = recuperarModeloBoletoImpressao(geraBoletoDTO,
                    geraBoletoDTO.getExercicio(),
                    formaPagamento,
                    dadosCriaBoletoAgrupadoDTO.getDividaFormaPagamento(),
                    dadosCriaBoletoAgrupadoDTO.getDebitoEmAbertoDTO());

        } else {
            modeloBoleto = geraBoletoDTO.getModeloBoleto();
        }

        Bloqueto boleto = new Bloqueto();

        /*Preenche dados gerais do boleto*/
        final OrigemEmissao origemEmissao = Optional.ofNullable(geraBoletoDTO.getOrigemEmissao()).orElse(OrigemEmissao.AISE);
        boleto.setOrigemEmissao(origemEmissao);
        boleto.setEntidade(contextService.getEntidadePrincipal());
        boleto.setExercicioBloqueto(geraBoletoDTO.getExercicio());
        boleto.setTipoBloqueto(geraBoletoDTO.getTipoBoleto());
        boleto.setDataEmissao(contextService.getDataAtual());
        boleto.setDireitoDescontoCotaUnica(Boolean.FALSE);
        boleto.setUtilizaValorBloqueto(Boolean.FALSE);
        // Cota única takes both due date and limit date from the payment configuration. Otherwise
        // the due date is the later of the reference date and the earliest installment date, and
        // the limit date adds the configuration's validade days for PARCELADO slips.
        if (TipoBloqueto.COTA_UNICA.equals(geraBoletoDTO.getTipoBoleto())) {
            boleto.setDataVencimento(dadosCriaBoletoAgrupadoDTO.getDividaFormaPagamento().getVencimento());
            boleto.setDataLimitePagamento(dadosCriaBoletoAgrupadoDTO.getDividaFormaPagamento().getVencimento());
        } else {
            LocalDate menorDataVencimento = debitos.stream().map(CalculaAcrescimoBaseDTO::getDataVencimento)
                    .min(comparing(LocalDate::toEpochDay)).orElseThrow(BoletoException::debitoBoletoNotFound);

            boleto.setDataVencimento(calcularDataVencimento(geraBoletoDTO.getDataReferencia(), menorDataVencimento));
            boleto.setDataLimitePagamento(getDataLimiteVencimento(geraBoletoDTO.getTipoBoleto(), boleto.getDataVencimento(), dadosCriaBoletoAgrupadoDTO.getDividaFormaPagamento()));
        }
        // A blank or missing DTO user falls back to the logged AISE user.
        String usuario = Optional.ofNullable(geraBoletoDTO.getUsuario()).filter(StringUtils::isNotBlank).orElseGet(SecurityUtils::getUserAise);
        boleto.setUsuario(usuario);
        boleto.setFormaPagamento(formaPagamento);
        boleto.setModeloBloqueto(modeloBoleto);
        boleto.setObservacao(geraBoletoDTO.getObservacao());

        // Throws if no model was set. The returned model is not used.
        verificarModeloBoletoSequencia(boleto);

        // A holder supplied in the shared data wins. Otherwise the first debt's cadastro is looked
        // up, which throws when the list is empty or the cadastro does not exist.
        CadastroGeral cadastroGeralBoleto =
                Optional.ofNullable(dadosCriaBoletoAgrupadoDTO.getCadastroGeral()).orElseGet(() -> {
                    DebitoEmAbertoDTO primeiroDebito = debitos.stream().findFirst().orElseThrow(BoletoException::debitoBoletoNotFound);
                    return getCadastroGeral(primeiroDebito.getTipoCadastro(), primeiroDebito.getCadastroGeral());
                });

        boleto.setCadastroGeral(cadastroGeralBoleto);
        adicionaPessoaAoBoleto(geraBoletoDTO, cadastroGeralBoleto, boleto);

        /*adiciona código do boleto*/
        boletoRepository.geraCodigoBoleto(boleto);

        Stopwatch stopwatch = Stopwatch.createStarted();

        log.debug("createBoletoAgrupado() - calculo acrescimos.");
        // Surcharges are computed up to the reference date for carnet printing, or to the slip's
        // due date otherwise, so due dates must already be set at this point.
        List<DebitoEmAbertoDTO> debitosEmAberto = calculoAcrescimoService
                .calculaAcrescimos(debitos, formaPagamento, resolveDataReferencia(geraBoletoDTO, boleto), parametrosAcrescimos, Boolean.TRUE);
        log.debug("createBoletoAgrupado() - calculo acrescimos levou {}.", stopwatch);

        // Each debt is matched by id against the supplied tribute list with a linear search. A
        // debt with no match throws EloValidationException.
        adicionaDebitosBoletoAgrupado(debitosEmAberto, dadosCriaBoletoAgrupadoDTO.getDebitoParcelaTributoList(), boleto);
        // Totals are recomputed from the entries before validaMotivoDesconto reads the slip's
        // discount.
        boleto.atualizaValoresBoleto();

        validaMotivoDesconto(geraBoletoDTO.getExercicio(), formaPagamento, boleto, dadosCriaBoletoAgrupadoDTO.getDividaFormaPagamento(), dadosCriaBoletoAgrupadoDTO.getDebitoEmAbertoDTO());

        /*Obtem dados da integração com o banco para registro do boleto*/
        final Convenio convenio = modeloBoleto.getConvenio();
        // Decides whether the slip is registered with the bank; see isRegistrarBoleto.
        final Boolean registrarBoleto = isRegistrarBoleto(geraBoletoDTO.getRegistrarBoleto(), convenio);
        log.debug("createBoletoAgrupado() - registrarBoleto definido como {} :", registrarBoleto);
        final CodigoBarrasDTO codigoBarrasDTO = geraCodigoBarrasDTO(convenio, boleto, FALSE, registrarBoleto);
        // When registrarBoleto is true, the barcode and digitable line must also be present.
        // Otherwise only the nosso número is required.
        validaDadosCodigoBarras(codigoBarrasDTO, registrarBoleto);
        boleto.setCodigoBarras(codigoBarrasDTO);
        boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
        boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
        stopwatch.reset().start();
        log.debug("createBoletoAgrupado() - Salvando o boleto");
        Bloqueto boletoSalvo = boletoRepository.save(boleto);
        log.debug("createBoletoAgrupado() - Salvando o boleto levou {}", stopwatch);

        /*Caso esteja com o parâmetro CARNEREGISTRARBOLETO definido como TRUE o QRcode do Pix deverá ser gerado*/
        if (Boolean.TRUE.equals(registrarBoleto)) {
            log.debug("createBoletoAgrupado() -Iniciando a geração do QRCODE para boleto agrupado. Parametro CARNEREGISTRARBOLETO definido como {} :", registrarBoleto);
            stopwatch.reset().start();
            boletoSalvo = geraQrCodePix(boletoSalvo, FALSE);
            log.debug("createBoletoAgrupado() - Geração do QRCODE levou {}", stopwatch);
            log.debug("Fim da geração do boleto - identificação boleto {}.", boleto.getBloqueto());
        }
        log.debug("Fim da geração do boleto agrupado");
        return boletoSalvo;
    }

    /**
     * Each missing piece raises its own exception: no model on the configuration, a model without
     * an agreement, or an agreement without a barcode type.
     */
    private ModeloBoleto validaModeloBoleto(Long exercicioAtual, Long formaPagamento, DividaFormaPagamento dividaFormaPagamento, DebitoEmAbertoDTO debitoEmAbertoDTO) {
        ModeloBoleto modeloBoleto = Optional.ofNullable(dividaFormaPagamento.getModeloBoleto()).orElseThrow(() -> new ModeloBoletoNotFoundException(debitoEmAbertoDTO.getEntidade(), exercicioAtual, debitoEmAbertoDTO.getDivida(), formaPagamento));

        if (Optional.ofNullable(modeloBoleto.getConvenio()).isEmpty()) {
            throw new ConvenioBoletoNotFoundException(modeloBoleto.getId());
        }

        if (Optional.ofNullable(modeloBoleto.getConvenio().getTipoCodigoBarras()).isEmpty()) {
            throw new TipoCodigoBarrasBoletoNotFoundException(modeloBoleto.getConvenio().getId());
        }

        return modeloBoleto;
    }

    /**
     * Verificar se deve chamar integração ou não.
     * Caso esteja definido o registraBoleto não será validado o registra boleto online. De acordo com a chamada.
     *
     * @param registrarBoleto
     * @param convenio
     * @return
     */
    private Boolean isRegistrarBoleto(Boolean registrarBoleto, Convenio convenio) {
        // An explicit FALSE turns into true only when the agreement does not register online. TRUE
        // or null always yield TRUE. Example: FALSE with an online agreement gives FALSE. FALSE
        // with a non-online agreement gives TRUE.
        if (Boolean.FALSE.equals(registrarBoleto)) {
            return !Boolean.TRUE.equals(convenio.getRegistraBoletoOnline());
        }
        return TRUE;
    }

    /**
     * Metodo responsavel por gerar o nosso numero.
     *
     * @param convenio
     * @param boleto
     * @return
     */
    private CodigoBarrasDTO geraCodigoBarrasDTO(Convenio convenio, Bloqueto boleto, Boolean isSimplesOrSanepar, Boolean registrarBoleto) {
        var stopwatch = Stopwatch.createStarted();
        final CodigoBarrasDTO codigoBarrasDTO;
        // Online agreements outside the Simples/Sanepar path go to the bank integration. With
        // registrarBoleto FALSE only a nosso número is requested; otherwise receiveRequest
        // performs the full registration. Every other case generates locally, except that
        // agreements using NossoNumeroPadrao, outside Simples/Sanepar, still get the nosso número
        // from the integration.
        if (Boolean.TRUE.equals(convenio.getRegistraBoletoOnline()) && Boolean.FALSE.equals(isSimplesOrSanepar)) {
            log.debug("createBoleto() - Integração código de barras.");
            log.debug("geraCodigoBarrasDTO() - Parâmetro registrarBoleto está definido como {}", registrarBoleto);
            if (Boolean.FALSE.equals(registrarBoleto)) {
                log.debug("geraCodigoBarrasDTO() - Parâmetro registrarBoleto está como FALSE, gerando codigo de barras");
                return integracaoBoletoRegistradoReceiver.generateNossoNumero(boleto);
            }
            codigoBarrasDTO = integracaoBoletoRegistradoReceiver.receiveRequest(boleto);
            log.debug("createBoleto() - Integração código de barras levou {}.", stopwatch.stop());
        } else {
            log.debug("createBoleto() - gerando código de barras...");
            if (Boolean.FALSE.equals(isSimplesOrSanepar) && convenio.getTipoCodigoBarras().getNossoNumero() instanceof NossoNumeroPadrao) {
                log.debug("geraCodigoBarrasDTO() - Convênio com NossoNumeroPadrao, gerando nosso número via integração.");
                codigoBarrasDTO = integracaoBoletoRegistradoReceiver.generateNossoNumero(boleto);
            } else {
                codigoBarrasDTO = convenio.getTipoCodigoBarras().getNossoNumero().gerar(boleto);
            }
            log.debug("createBoleto() - gerando código de barras levou {}.", stopwatch.stop());
        }
        return codigoBarrasDTO;
    }

    /**
     * Always uses the Febraban generator, whatever barcode type the agreement defines. The
     * agreement is read only for the log line.
     */
    private CodigoBarrasDTO geraCodigoBarrasSemRegistro(Convenio convenio, Bloqueto boleto) {
        log.debug("geraCodigoBarrasSemRegistro() - gerando código de barras Febraban localmente para o convênio {} sem registro no banco.", convenio.getConvenio());
        // Utiliza o padrão Febraban para gerar o código de barras sem registro.
        return new NossoNumeroFebraban().gerar(boleto);
    }

    private void preencheDividaFormaPagamentoDTO(Map<String, DividaFormaPagamentoDTO> mapDividaFormaPagamentoDTO,
                                                 List<DebitoEmAbertoDTO> debitos,
                                                 Long formaPagamento) {

        for (DebitoEmAbertoDTO debito : debitos) {
            // Example key: entity 1, exercise 2024, debt 15, method 3 give "1-2024-15-3".
            // dataVencimentoBoleto rebuilds the same format to read the cache.
            String key = String.format("%d-%d-%d-%d", debito.getEntidade(), debito.getExercicio(),
                    debito.getDivida(), formaPagamento);

            mapDividaFormaPagamentoDTO.computeIfAbsent(key, k ->
                    calculoAcrescimoParamatroService
                            .getDividaFormaPagamento(debito.getEntidade(), debito.getExercicio(), debito.getDivida(), formaPagamento));
        }
    }

    /**
     * When the configuration corrects the slip due date and the installment is already overdue by
     * the system date, the installment's own due date replaces the first-installment date.
     */
    private LocalDate getDataVencimentoPrimeiraParcela(Boolean correcaoVencimentoBloqueto, LocalDate dataVencimento, LocalDate dataVencimentoPrimeiraParcela) {
        if (Boolean.TRUE.equals(correcaoVencimentoBloqueto) && dataVencimento.isBefore(LocalDate.now())) {
            return dataVencimento;
        }
        return dataVencimentoPrimeiraParcela;
    }

    private void dataVencimentoBoleto(Map<String, DividaFormaPagamentoDTO> dividasFormaPagamento,
                                      Long formaPagamento, List<DebitoEmAbertoDTO> debitos,
                                      GeraBoletoDTO geraBoletoDTO,
                                      Long numeroDiasDataVencimento,
                                      Boolean calcularDataVencimentoCorrecao,
                                      Boolean geraBoletoEmDiasUteis) {
        // dataAtual is the earlier of the DTO reference date and the system date.
        var dataAtual = DateUtils.menorData(geraBoletoDTO.getDataReferencia(), LocalDate.now());
        LocalDate dataVencimento = null;

        BuscaDataVencimentoBloqueto buscaDataVencimentoBloqueto = new BuscaDataVencimentoBloqueto();
        // One BuscaDataVencimentoBloqueto is reused for all debts, and each iteration passes the
        // previous result as dataVencimentoBloqueto. The date stored at the end is the last
        // findDate result, which saw every debt in the group. An empty group stores null.
        for (DebitoEmAbertoDTO debito : debitos) {

            String key = String.format("%d-%d-%d-%d", debito.getEntidade(), debito.getExercicio(),
                    debito.getDivida(), formaPagamento);

            DividaFormaPagamentoDTO divida = dividasFormaPagamento.get(key);

            // A debt whose configuration is missing from the cache is treated as not correcting
            // the slip due date.
            Boolean correcaoVencimentoBloqueto = Objects.nonNull(divida) && Boolean.TRUE.equals(divida.getCorrecaoVencimentoBloqueto());

            buscaDataVencimentoBloqueto.setDataEmissaoBloqueto(geraBoletoDTO.getDataReferencia());
            buscaDataVencimentoBloqueto.setDataVencimentoParcela(debito.getDataVencimento());
            buscaDataVencimentoBloqueto.setDataPrimeiraParcela(getDataVencimentoPrimeiraParcela(correcaoVencimentoBloqueto, debito.getDataVencimento(), debito.getDataPrimeiraParcela()));
            buscaDataVencimentoBloqueto.setDataLancamentoDebito(debito.getDataLancamento());
            // Fields are reset on every iteration because the search object is shared between
            // debts.
            buscaDataVencimentoBloqueto.setDataCorrecao(null);
            buscaDataVencimentoBloqueto.setParcelado(debito.getParcelado());
            buscaDataVencimentoBloqueto.setReparcelado(debito.getReparcelado());
            buscaDataVencimentoBloqueto.setNumeroDiasDataVencimento(numeroDiasDataVencimento);
            buscaDataVencimentoBloqueto.setDataAtual(dataAtual);
            buscaDataVencimentoBloqueto.setDataVencimentoBloqueto(dataVencimento);
            buscaDataVencimentoBloqueto.setSalarioMinimo(FORMA_CORRECAO_SALARIO_MINIMO.equals(debito.getFormaCorrecao()));
            buscaDataVencimentoBloqueto.setCalculaDataVencimentoCorrecao(calcularDataVencimentoCorrecao);
            buscaDataVencimentoBloqueto.setDiaUtilService(diaUtilService);
            buscaDataVencimentoBloqueto.setGeraBoletoEmDiasUteis(geraBoletoEmDiasUteis);

            dataVencimento = buscaDataVencimentoBloqueto.findDate();
        }

        geraBoletoDTO.setDataVencimentoCalculada(dataVencimento);
    }

    private Bloqueto createBoleto(GeraBoletoDTO geraBoletoDTO, Long exercicioAtual, Long formaPagamento, List<DebitoEmAbertoDTO> debitos, Boolean isSimplesOrSanepar, ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos, Consumer<Bloqueto> customizer) {
        log.debug("Inicio da geração do boleto");

        // The first debt drives the holder, the payment configuration, the model lookup and the
        // error messages. An empty group throws.
        DebitoEmAbertoDTO debitoEmAbertoDTO = debitos.stream().findFirst().orElseThrow(BoletoException::debitoBoletoNotFound);

        Stopwatch stopwatch = Stopwatch.createStarted();
        log.debug("createBoleto() - Carregando cadastro geral.");
        final CadastroGeral cadastroGeral = getCadastroGeral(debitoEmAbertoDTO.getTipoCadastro(), debitoEmAbertoDTO.getCadastroGeral());
        log.debug("createBoleto() - Carregando cadastro geral levou {}.", stopwatch);

        stopwatch.reset().start();
        log.debug("createBoleto() - Carregando DividaFormaPagamento.");
        // The configuration is read with the slip's exercise (exercicioAtual), not the debt's own
        // exercise.
        DividaFormaPagamento dividaFormaPagamento = dividaFormaPagamentoService.findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(debitoEmAbertoDTO.getEntidade(), exercicioAtual, debitoEmAbertoDTO.getDivida(), formaPagamento);
        // This may move the DTO's reference date back again for this group. That changes
        // calcularDataVencimento and the surcharge date below.
        ajustarDataReferenciaParaRefis(geraBoletoDTO, debitos, formaPagamento);

        log.debug("createBoleto() - Carregando DividaFormaPagamento levou {}.", stopwatch);

        // The model precedence is: the DTO's model, then a lookup. A positive
        // codigoModeloBloquetoSemRegistro then overrides both.
        ModeloBoleto modeloBoleto = Optional.ofNullable(geraBoletoDTO.getModeloBoleto())
                .orElseGet(() -> recuperarModeloBoletoImpressao(geraBoletoDTO, exercicioAtual, formaPagamento, dividaFormaPagamento, debitoEmAbertoDTO));

        if (Objects.nonNull(geraBoletoDTO.getCodigoModeloBloquetoSemRegistro()) && geraBoletoDTO.getCodigoModeloBloquetoSemRegistro() > 0) {
            modeloBoleto = modeloBoletoService.findOne(geraBoletoDTO.getCodigoModeloBloquetoSemRegistro());
        }

        Bloqueto boleto = new Bloqueto();

        /*Preenche dados gerais do boleto*/
        final OrigemEmissao origemEmissao = Optional.ofNullable(geraBoletoDTO.getOrigemEmissao()).orElse(OrigemEmissao.AISE);
        boleto.setOrigemEmissao(origemEmissao);
        boleto.setEntidade(contextService.getEntidadePrincipal());
        boleto.setTipoBloqueto(geraBoletoDTO.getTipoBoleto());
        boleto.setDireitoDescontoCotaUnica(Boolean.FALSE);
        boleto.setUtilizaValorBloqueto(Boolean.FALSE);
        // With usaExercicioEspecificado TRUE, the slip takes the DTO's exercise and uses the
        // reference date as its emission date. Otherwise it uses exercicioAtual and the context
        // date.
        if (Boolean.TRUE.equals(geraBoletoDTO.getUsaExercicioEspecificado())) {
            boleto.setExercicioBloqueto(geraBoletoDTO.getExercicio());
            boleto.setDataEmissao(geraBoletoDTO.getDataReferencia());
        } else {
            boleto.setExercicioBloqueto(exercicioAtual);
            boleto.setDataEmissao(contextService.getDataAtual());
        }

        LocalDate menorDataVencimento = debitos.stream().map(CalculaAcrescimoBaseDTO::getDataVencimento)
                .min(comparing(LocalDate::toEpochDay)).orElseThrow(BoletoException::debitoBoletoNotFound);
        // Due-date cases, in order: cota única, then the Simples/Sanepar path with the earliest
        // installment, then no computed date (later of reference and earliest, limit extended by
        // validade), then the computed date used for both due date and limit.
        if (TipoBloqueto.COTA_UNICA.equals(geraBoletoDTO.getTipoBoleto())) {
            resolveDataVencimentoCotaUnica(geraBoletoDTO, boleto, dividaFormaPagamento, menorDataVencimento);

            // Se for um recálculo de boleto de Cota Única, exigimos que um desconto seja sempre aplicado.
            if (Boolean.TRUE.equals(geraBoletoDTO.getRecalculo())) {
                // A recalculation overrides the configured date with the earliest installment
                // date. It also flags every debt for the cota única discount before the surcharges
                // below are computed.
                boleto.setDataVencimento(menorDataVencimento);
                boleto.setDataLimitePagamento(menorDataVencimento);
                debitos.forEach((db) -> db.setAplicaDescontoCotaUnica(Boolean.TRUE));
            }
        } else if (isSimplesOrSanepar) {
            boleto.setDataVencimento(menorDataVencimento);
            boleto.setDataLimitePagamento(menorDataVencimento);
        } else if (Objects.isNull(geraBoletoDTO.getDataVencimentoCalculada())) {
            boleto.setDataVencimento(calcularDataVencimento(geraBoletoDTO.getDataReferencia(), menorDataVencimento));
            boleto.setDataLimitePagamento(getDataLimiteVencimento(geraBoletoDTO.getTipoBoleto(), boleto.getDataVencimento(), dividaFormaPagamento));
        } else {
            boleto.setDataVencimento(geraBoletoDTO.getDataVencimentoCalculada());
            boleto.setDataLimitePagamento(geraBoletoDTO.getDataVencimentoCalculada());
        }

        String usuario = Optional.ofNullable(geraBoletoDTO.getUsuario()).filter(StringUtils::isNotBlank).orElseGet(SecurityUtils::getUserAise);
        boleto.setUsuario(usuario);
        boleto.setFormaPagamento(formaPagamento);
        boleto.setModeloBloqueto(modeloBoleto);
        boleto.setObservacao(geraBoletoDTO.getObservacao());
        boleto.setCadastroGeral(cadastroGeral);
        adicionaPessoaAoBoleto(geraBoletoDTO, cadastroGeral, boleto);

        verificarModeloBoletoSequencia(boleto);

        if (nonNull(geraBoletoDTO.getMotivoDeducao())) {
            stopwatch.reset().start();
            log.debug("createBoleto() - Carregando MotivoDeducao.");
            // A reason id that is not found throws EloValidationException. A slip with an explicit
            // reason skips the configuration fallback in validaMotivoDesconto.
            final var motivoDeducao = motivoDeducaoService.findById(geraBoletoDTO.getMotivoDeducao())
                    .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o motivo dedução %d.", geraBoletoDTO.getMotivoDeducao().intValue())));
            log.debug("createBoleto() - Carregando MotivoDeducao levou {}.", stopwatch);
            boleto.setMotivoDeducao(motivoDeducao);
        }

        /*adiciona código do boleto*/
        boletoRepository.geraCodigoBoleto(boleto);
        // Surcharges are computed only when the DTO asks for them and this is not the
        // Simples/Sanepar path. Otherwise debts keep their loaded values, so request-supplied
        // WebIss amounts survive.
        final var deveCalcularAcrescimos = Boolean.TRUE.equals(geraBoletoDTO.getCalcularAcrescimos()) && !isSimplesOrSanepar;

        stopwatch.reset().start();
        log.debug("createBoleto() - deve calcular acrescimos ? {}.", deveCalcularAcrescimos);
        List<DebitoEmAbertoDTO> debitosEmAberto = deveCalcularAcrescimos
                ? calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamento, resolveDataReferencia(geraBoletoDTO, boleto), parametrosAcrescimos, Boolean.TRUE)
                : debitos;
        log.debug("createBoleto() - calculo acrescimos levou {}.", stopwatch);

        // Null ids are left out of the query, but adicionaDebitosBoleto still looks up every debt,
        // so a debt with a null id ends in the "não encontrado" exception.
        List<Long> ids = debitosEmAberto.stream()
                .filter((dto) -> Objects.nonNull(dto.getIdDebitoParcelaReceita())).map(DebitoEmAbertoDTO::getIdDebitoParcelaReceita).collect(Collectors.toList());

        Map<Long, List<DebitoParcelaTributo>> debitoParcelasTributos = loadDebitoParcelasTributos(ids);

        adicionaDebitosBoleto(debitosEmAberto, debitoParcelasTributos, boleto);

        // Runs after the entries exist and before totals are recomputed, so the customizer's
        // changes to entries reach the slip totals.
        if (Objects.nonNull(customizer)) {
            log.debug("createBoleto() - aplicando o customizer de boleto");
            customizer.accept(boleto);
            log.debug("createBoleto() - finalizou o customizer de boleto");
        }

        boleto.atualizaValoresBoleto();

        integracaoBoletoDescricaoService.recuperarDescricaoCobranca(boleto);

        // A positive discount with no reason takes the configuration's reason or throws. Then an
        // overdue cota única regeneration may override dates and flags.
        validaMotivoDesconto(exercicioAtual, formaPagamento, boleto, dividaFormaPagamento, debitoEmAbertoDTO);
        verificaRegerarCotaUnicaVencida(geraBoletoDTO, boleto);

        /*Obtem dados da integração com o banco para registro do boleto*/
        final Convenio convenio = modeloBoleto.getConvenio();
        // geraBoletoSemRegistro TRUE forces registrarBoleto FALSE and local Febraban generation,
        // bypassing both isRegistrarBoleto and the agreement's integration.
        final boolean geraSemRegistro = TRUE.equals(geraBoletoDTO.getGeraBoletoSemRegistro());
        final Boolean registrarBoleto = geraSemRegistro
                ? FALSE : isRegistrarBoleto(geraBoletoDTO.getRegistrarBoleto(), convenio);
        log.debug("createBoleto() - registrarBoleto esta definido como {} :", registrarBoleto);

        final CodigoBarrasDTO codigoBarrasDTO = geraSemRegistro ? geraCodigoBarrasSemRegistro(convenio, boleto) : geraCodigoBarrasDTO(convenio, boleto, isSimplesOrSanepar, registrarBoleto);

        log.debug("createBoleto() - Iniciou o registro o boleto na instuição financeira");
        // With registrarBoleto false, only the nosso número must be present.
        validaDadosCodigoBarras(codigoBarrasDTO, registrarBoleto);
        boleto.setCodigoBarras(codigoBarrasDTO);
        boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
        boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());

        log.debug("createBoleto() - Finalizou o registro do boleto na instuição financeira");

        stopwatch.reset().start();
        log.debug("createBoleto() - Salvando o boleto");
        Bloqueto boletoSalvo = boletoRepository.save(boleto);
        log.debug("createBoleto() - Salvando o boleto levou {}", stopwatch);

        /*Caso esteja com o parâmetro CARNEREGISTRARBOLETO definido como TRUE o QRcode do Pix deverá ser gerado*/
        if (Boolean.TRUE.equals(registrarBoleto)) {
            log.debug("createBoleto() -Iniciando a geração do QRCODE. Parametro CARNEREGISTRARBOLETO definido como {} :", registrarBoleto);
            stopwatch.reset().start();
            boletoSalvo = geraQrCodePix(boletoSalvo, isSimplesOrSanepar);
            log.debug("createBoleto() - Geração do QRCODE levou {}", stopwatch);
        }

        log.debug("Fim da geração do boleto");
        return boletoSalvo;
    }

    private ModeloBoleto recuperarModeloBoletoImpressao(GeraBoletoDTO geraBoletoDTO, Long exercicioAtual, Long formaPagamento, DividaFormaPagamento dividaFormaPagamento, DebitoEmAbertoDTO debitoEmAbertoDTO) {
        // Carnet printing always uses the configuration's model. Otherwise a configured sequence
        // model wins, and the configuration's model is the fallback.
        if (geraBoletoDTO.getImpressaoCarne()) {
            return validaModeloBoleto(exercicioAtual, formaPagamento, dividaFormaPagamento, debitoEmAbertoDTO);
        }

        return Optional.ofNullable(modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia())
                .orElseGet(() -> validaModeloBoleto(exercicioAtual, formaPagamento, dividaFormaPagamento, debitoEmAbertoDTO));
    }

    private void resolveDataVencimentoCotaUnica(GeraBoletoDTO geraBoletoDTO, Bloqueto boleto, DividaFormaPagamento dividaFormaPagamento, LocalDate menorDataVencimento) {
        // When the configuration says to use the smallest installment, the earliest installment
        // date replaces the configured cota única due date.
        if (Boolean.TRUE.equals(dividaFormaPagamento.getUtilizaVencimentoMenorParcela())) {
            boleto.setDataVencimento(menorDataVencimento);
            boleto.setDataLimitePagamento(menorDataVencimento);
            return;
        }

        boleto.setDataVencimento(dividaFormaPagamento.getVencimento());
        boleto.setDataLimitePagamento(dividaFormaPagamento.getVencimento());
    }

    /**
     * Applies only to cota única with regerarCotaUnicaVencida TRUE. Dates come from the DTO, the
     * installment is set to 1, and the process year and number are copied. The discount right is
     * granted only when a deduction reason exists, and the slip's stored value is used.
     */
    private void verificaRegerarCotaUnicaVencida(GeraBoletoDTO geraBoletoDTO, Bloqueto boleto) {
        if (TipoBloqueto.COTA_UNICA.equals(geraBoletoDTO.getTipoBoleto())) {
            if (geraBoletoDTO.getRegerarCotaUnicaVencida().equals(TRUE)) {
                boleto.setDataVencimento(geraBoletoDTO.getDataVencimento());
                boleto.setDataLimitePagamento(geraBoletoDTO.getDataVencimento());
                boleto.setParcelaCotaUnica(1L);
                boleto.setAnoProcesso(geraBoletoDTO.getAnoProcesso());
                boleto.setNumeroProcesso(geraBoletoDTO.getNumeroProcesso());

                if (Objects.nonNull(boleto.getMotivoDeducao())) {
                    boleto.setDireitoDescontoCotaUnica(Boolean.TRUE);
                }

                boleto.setUtilizaValorBloqueto(Boolean.TRUE);
            }
        }
    }

    private void adicionaPessoaAoBoleto(GeraBoletoDTO geraBoletoDTO, CadastroGeral cadastroGeral, Bloqueto boleto) {
        // An explicit person id in the DTO wins, and a missing one throws. Otherwise the
        // cadastro's responsible person is used.
        Pessoa pessoa = Optional.ofNullable(geraBoletoDTO.getPessoa())
                .map(this::getPessoa)
                .orElseGet(() -> getPessoaBoleto(cadastroGeral));
        boleto.setPessoa(pessoa);
    }

    public Map<Long, List<DebitoParcelaTributo>> loadDebitoParcelasTributos(List<Long> ids) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.debug("createBoleto() - Carregando Mapa de DebitoParcelaTributo.");
        // Ids are queried in chunks of BATCH_SIZE and the results grouped by id. The caller then
        // picks one entity per installment-revenue id.
        Map<Long, List<DebitoParcelaTributo>> debitoParcelasTributos =
                Lists.partition(ids, BATCH_SIZE).stream()
                        .flatMap(batch -> debitoParcelaTributoService.findByIds(batch).stream())
                        .collect(Collectors.groupingBy(DebitoParcelaTributo::getId));
        log.debug("createBoleto() - Carregar Mapa de DebitoParcelaTributo levou {}.", stopwatch.stop());
        return debitoParcelasTributos;
    }

    private void validaMotivoDesconto(Long exercicioAtual, Long formaPagamento, Bloqueto boleto, DividaFormaPagamento dividaFormaPagamento, DebitoEmAbertoDTO debitoEmAbertoDTO) {
        // Only a positive discount without a reason is checked. Example: discount 50 with no
        // reason takes the configuration's reason, or throws naming the method, debt and exercise.
        // Zero discount passes untouched.
        if (boleto.getValorDesconto().compareTo(BigDecimal.ZERO) > 0 && isNull(boleto.getMotivoDeducao())) {
            if (isNull(dividaFormaPagamento.getMotivoDeducao())) {
                throw new EloValidationException(
                        String.format(
                                "Não foi possível gerar o boleto, pois este possui valor de desconto mas não possui motivo de desconto configurado. Forma pagamento %d, dívida %d, exercício de %d.",
                                formaPagamento, debitoEmAbertoDTO.getDivida(),
                                exercicioAtual));
            }

            boleto.setMotivoDeducao(dividaFormaPagamento.getMotivoDeducao());
        }
    }

    private Bloqueto geraQrCodePix(Bloqueto boletoSalvo, Boolean isSimplesOrSanepar) {
        // Any exception is logged and swallowed. The slip saved before the attempt is returned, so
        // generation succeeds without a QR code.
        try {
            if (Boolean.TRUE.equals(boletoSalvo.getModeloBloqueto().getConvenio().getUtilizaPix()) && Boolean.FALSE.equals(isSimplesOrSanepar)) {
                Stopwatch stopwatch = Stopwatch.createStarted();
                log.debug("createBoleto() - Gerando QrCode PIX.");
                boletoSalvo = integracaoPixReceiver.gerarQrCodePix(boletoSalvo);
                boletoSalvo = boletoRepository.save(boletoSalvo);
                log.debug("createBoleto() - Gerando QrCode PIX.", stopwatch.stop());
            }
        } catch (Exception e) {
            log.error("Erro ao gerar o codigo qrcode do pix", e);
        }
        return boletoSalvo;
    }

    private void adicionaDebitosBoletoAgrupado(List<DebitoEmAbertoDTO> debitosEmAberto,
                                               List<DebitoParcelaTributo> debitoParcelaTributos,
                                               Bloqueto boleto) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.debug("createBoletoAgrupado() - Adicionando debitos ao boleto.");
        debitosEmAberto
                .stream()
                .map(boletoDebitoDTO -> {
                    // Linear match by id against the caller's list. Cost grows with debts times
                    // tributes.
                    DebitoParcelaTributo debitoParcelaTributo = debitoParcelaTributos
                            .stream()
                            .filter(debitoParcela -> boletoDebitoDTO.getIdDebitoParcelaReceita().equals(debitoParcela.getId()))
                            .findFirst()
                            .orElseThrow(() -> new EloValidationException(String.format("Debito Parcela Tributo %d não encontrado.",boletoDebitoDTO.getIdDebitoParcelaReceita())));
                    return BoletoDebito.of(boleto, debitoParcelaTributo, boletoDebitoDTO);
                })
                .forEach(boleto.getDebitos()::add);
        log.debug("createBoletoAgrupado() - Adicionando debitos ao boleto levou {}.", stopwatch);
    }

    private void adicionaDebitosBoleto(List<DebitoEmAbertoDTO> debitosEmAberto,
                                       Map<Long, List<DebitoParcelaTributo>> debitoParcelasTributos,
                                       Bloqueto boleto) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.debug("createBoleto() - Adicionando debitos ao boleto.");

        // Read once per slip and passed to the protest check for each debt.
        Integer diasBloqueioDebitoProtesto = parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.DIAS_BLOQ_DEB_PROTESTO, MODULO_TRIBUTARIO.getValue());

        debitosEmAberto
                .stream()
                .map(boletoDebitoDTO -> {
                    List<DebitoParcelaTributo> debitoParcelaTributos = Optional
                            .ofNullable(debitoParcelasTributos.get(boletoDebitoDTO.getIdDebitoParcelaReceita()))
                            .orElseThrow(() -> new EloValidationException(String.format("Debito Parcela Tributo %d não encontrado.",boletoDebitoDTO.getIdDebitoParcelaReceita())));

                    // Any tribute in the group serves to reach the installment for the protest
                    // check and to build the entry.
                    DebitoParcelaTributo debitoParcelaTributo = debitoParcelaTributos.stream().findAny().orElseThrow();

                    protestoService.validaDebitoProtestado(debitoParcelaTributo.getDebitoParcela(), diasBloqueioDebitoProtesto);

                    return BoletoDebito.of(boleto, debitoParcelaTributo, boletoDebitoDTO);
                })
                .forEach(boleto.getDebitos()::add);
        log.debug("createBoleto() - Adicionando debitos ao boleto levou {}.", stopwatch);
    }

    private LocalDate resolveDataReferencia(GeraBoletoDTO geraBoletoDTO, Bloqueto boleto) {
        // Carnet printing computes surcharges at the reference date. Other slips use their own due
        // date.
        return geraBoletoDTO.getImpressaoCarne() ? geraBoletoDTO.getDataReferencia() : boleto.getDataVencimento();
    }

    /**
     * Builds a negotiated-payment slip from the first debt's configuration under the negotiated
     * default method. Entries are split pro rata, the optional total-agreement discount is
     * applied, and codes are obtained. boletoRepository.save is not called here.
     */
    public Bloqueto createBoletoForNegociacao(GeraBoletoNegociacaoDTO geraBoleto, MotivoDeducao motivoDeducao, CadastroGeral cadastro) {
        var debitos = geraBoleto.getDebitos();

        var primeiroDebito = debitos.stream().findFirst()
                .orElseThrow(() -> new EloValidationException("Não foram encontrados débitos para abater no pagamento negociado"));

        var formaPagamentoPadrao = getFormaPagamentoPadrao();
        var dividaFormaPagamento = getDividaFormaPagamento(primeiroDebito.getEntidade(),
                primeiroDebito.getExercicio(), primeiroDebito.getDivida(), formaPagamentoPadrao);
        var modeloBoleto = getModeloBoleto(dividaFormaPagamento, primeiroDebito.getEntidade(),
                primeiroDebito.getExercicio(), primeiroDebito.getDivida(), formaPagamentoPadrao);
        var pessoa = getPessoaBoleto(cadastro);
        // The code is generated before entries are added, so the slip has its identifier before
        // the entries that reference it are created.
        Bloqueto boleto = Bloqueto.from(geraBoleto, modeloBoleto, cadastro, pessoa, motivoDeducao, formaPagamentoPadrao);
        boletoRepository.geraCodigoBoleto(boleto);

        addDebitosNegociacaoAplicandoRateio(debitos, boleto);
        if (Boolean.TRUE.equals(geraBoleto.getAcordoTotal())) {
            aplicarDescontoAcordoTotal(boleto, geraBoleto.getValorNegociado());
        }
        addDadosCodigoBarrasNegociacao(boleto);

        return boleto;
    }

    /**
     * Creates a new slip with the old slip's holder, reason and debit entries copied through
     * BoletoDebito.of, then new codes. The original slip is read but not modified here.
     */
    public Bloqueto reemitirBoletoForNegociacaoJudicial(GeraBoletoNegociacaoDTO geraBoleto, Bloqueto boleto) {
        var debitos = boleto.getDebitos();

        var primeiroDebito = debitos.stream().findFirst()
                .orElseThrow(() -> new EloValidationException("Não foram encontrados débitos existentes para a reemissão do boleto!"));

        var formaPagamentoPadrao = getFormaPagamentoPadrao();
        var dividaFormaPagamento = getDividaFormaPagamento(primeiroDebito.getId().getEntidade(),
                primeiroDebito.getId().getDebitoParcelaTributo().getExercicio(), primeiroDebito.getId().getDebitoParcelaTributo().getDivida(), formaPagamentoPadrao);
        var modeloBoleto = getModeloBoleto(dividaFormaPagamento, primeiroDebito.getId().getEntidade(),
                primeiroDebito.getId().getDebitoParcelaTributo().getExercicio(), primeiroDebito.getId().getDebitoParcelaTributo().getDivida(), formaPagamentoPadrao);
        var cadastro = boleto.getCadastroGeral();
        var pessoa = getPessoaBoleto(cadastro);
        Bloqueto newBoleto = Bloqueto.from(geraBoleto, modeloBoleto, cadastro, pessoa, boleto.getMotivoDeducao(), formaPagamentoPadrao);
        boletoRepository.geraCodigoBoleto(newBoleto);

        newBoleto.setDebitos(debitos.stream().map(d -> BoletoDebito.of(d, newBoleto)).collect(Collectors.toList()));
        newBoleto.atualizaValoresBoleto();
        addDadosCodigoBarrasNegociacao(newBoleto);
        return newBoleto;
    }

    private Long getFormaPagamentoPadrao() {
        // Uses FORMA_PAGAMENTO_PADRAO_NEGOCIADO when set, else FORMA_PAGAMENTO_PADRAO. A
        // non-numeric value fails in Long.valueOf.
        return Long.valueOf(
                Optional.ofNullable(getFormaPagamentoParametroPagamentoNegociado()).orElseThrow(FormaPagamentoPadraoNotFoundException::new).getValor()
        );
    }

    private DividaFormaPagamento getDividaFormaPagamento(Long entidade, Long exercicio, Long divida, Long formaPagamentoPadrao) {
        return Optional.ofNullable(dividaFormaPagamentoService.findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(entidade, exercicio, divida, formaPagamentoPadrao))
                .orElseThrow(() -> new DividaFormaPagamentoException(divida, formaPagamentoPadrao));
    }

    private ModeloBoleto getModeloBoleto(DividaFormaPagamento dividaFormaPagamento, Long entidade, Long exercicio, Long divida, Long formaPagamentoPadrao) {
        return Optional.ofNullable(dividaFormaPagamento.getModeloBoleto())
                .orElseThrow(() -> new ModeloBoletoNotFoundException(entidade, exercicio, divida, formaPagamentoPadrao));
    }

    private void addDadosCodigoBarrasNegociacao(Bloqueto boleto) {
        final Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        // The registration flag mirrors the agreement's online setting, so online agreements
        // always require a barcode and digitable line.
        final boolean registrarBoleto = TRUE.equals(convenio.getRegistraBoletoOnline());
        final CodigoBarrasDTO codigoBarrasDTO = geraCodigoBarrasDTO(convenio, boleto, FALSE, registrarBoleto);
        validaDadosCodigoBarras(codigoBarrasDTO, registrarBoleto);
        boleto.setCodigoBarras(codigoBarrasDTO);
        boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
        boleto.setDvNossoNumero(getDvDtoOuDefault(codigoBarrasDTO.getDvNossoNumero()));
    }

    @Length(max = 1)
    private String getDvDtoOuDefault(String dvNossoNumero) {
        // A missing check digit becomes "0".
        return Optional.ofNullable(dvNossoNumero).orElse("0");
    }

    /**
     * Each debt's entries are summed. For debts not fully paid, the difference between
     * valorAbatido and that sum is added to a principal. Example: 100 abated split into three
     * entries of 33.33 leaves 0.01, which goes to the entry with the largest principal. Debts
     * without grouped tributes get a single entry.
     */
    private void addDebitosNegociacaoAplicandoRateio(List<DebitoPagamentoNegociadoDTO> debitos, Bloqueto boleto) {
        boleto.setDebitos(new ArrayList<>());
        debitos.forEach(debito -> {
            BigDecimal percentualBaixaParcial = debito.getPercentualBaixaParcial();
            // An AtomicReference is used because the lambda cannot reassign a local variable.
            AtomicReference<BigDecimal> valorRateado = new AtomicReference<>(ZERO);
            if (debito.getTributosAgrupados().isEmpty()) {
                BoletoDebito boletoDebito = BoletoDebito.of(boleto, debito, percentualBaixaParcial);
                valorRateado.set(valorRateado.get().add(boletoDebito.getValorTotal()));
                var diferencaRateio = getDiferencaRateio(debito, valorRateado);
                if (diferencaRateio.compareTo(ZERO) != 0) {
                    boletoDebito.setValorPrincipal(boletoDebito.getValorPrincipal().add(diferencaRateio));
                }
                boleto.getDebitos().add(boletoDebito);
            } else {
                List<BoletoDebito> debitosDoDebito = new ArrayList<>();
                for (AgrupamentoTributosDTO tributo : debito.getTributosAgrupados()) {
                    BoletoDebito boletoDebito = BoletoDebito.of(boleto, tributo, percentualBaixaParcial);
                    boleto.getDebitos().add(boletoDebito);
                    debitosDoDebito.add(boletoDebito);
                    valorRateado.set(valorRateado.get().add(boletoDebito.getValorTotal()));
                }
                var diferencaRateio = getDiferencaRateio(debito, valorRateado);
                if (diferencaRateio.compareTo(ZERO) != 0) {
                    // The difference goes to this debit's entry with the largest principal.
                    debitosDoDebito.stream().max(Comparator.comparing(BoletoDebito::getValorPrincipal)).ifPresent(receita -> receita.setValorPrincipal(receita.getValorPrincipal().add(diferencaRateio)));
                }
            }
        });
        boleto.atualizaValoresBoleto();
    }

    /**
     * The discount is the entries' total minus the negotiated value, and it must be positive.
     * Example: total 1000 and negotiated 800 give a fixed 200, which the special-slip service
     * distributes per entry. The result is written back by installment-tribute id, and totals are
     * recomputed.
     */
    private void aplicarDescontoAcordoTotal(Bloqueto boleto, BigDecimal valorNegociado) {
        List<BoletoDebito> debitosBoleto = boleto.getDebitos();
        if (debitosBoleto.isEmpty()) {
            return;
        }
        BigDecimal valorTotalBoleto = debitosBoleto.stream().map(BoletoDebito::getValorTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal desconto = valorTotalBoleto.subtract(valorNegociado);
        if (desconto.compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException("Valor negociado maior que a somatória dos débitos negociados");
        }
        BoletoEspecialDTO boletoEspecialDTO = new BoletoEspecialDTO();
        boletoEspecialDTO.setDebitos(
                debitosBoleto.stream().map(BoletoDebito::to).collect(Collectors.toList())
        );
        BoletoEspecialDescontoDTO descontoDTO = new BoletoEspecialDescontoDTO();
        descontoDTO.setTipoDesconto(TipoDescontoBoletoEspecial.VALOR_FIXO);
        descontoDTO.setValorDesconto(desconto);
        descontoDTO.setDadosBoleto(boletoEspecialDTO);

        var descontosPorDebitoParcelaTributo = boletoEspecialCalculoService.calcularDescontos(descontoDTO)
                .getDebitos().stream().collect(Collectors.toMap(BoletoEspecialDebitoDTO::getIdDebitoParcelaReceita, Function.identity()));

        debitosBoleto.forEach(debitoBoleto -> {
            BoletoEspecialDebitoDTO debitoComDesconto = descontosPorDebitoParcelaTributo.get(debitoBoleto.getIdDebitoParcelaTributo());
            debitoBoleto.setValorDescontoPrincipal(debitoComDesconto.getValorDescontoPrincipal());
            debitoBoleto.setValorDescontoJuros(debitoComDesconto.getValorDescontoJuros());
            debitoBoleto.setValorDescontoMulta(debitoComDesconto.getValorDescontoMulta());
            debitoBoleto.setValorDescontoCorrecao(debitoComDesconto.getValorDescontoCorrecao());
            debitoBoleto.setValorDesconto(debitoComDesconto.getValorDescontos());
        });

        boleto.atualizaValoresBoleto();
    }

    private BigDecimal getDiferencaRateio(DebitoPagamentoNegociadoDTO debito, AtomicReference<BigDecimal> valorRateado) {
        // Fully paid debts keep the entry values as built, with no adjustment.
        if (StatusPagamentoNegociado.TOTAL.equals(debito.getStatus())) {
            return ZERO;
        }
        return debito.getValorAbatido().subtract(valorRateado.get());
    }

    private CadastroGeral getCadastroGeral(Long tipoCadastro, Long cadastroGeral) {
        // An unknown cadastro throws CadastroNaoEncontradoException with the type and id.
        return cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(tipoCadastro), cadastroGeral)
                .orElseThrow(() -> new CadastroNaoEncontradoException(TipoCadastro.fromValue(tipoCadastro), cadastroGeral));
    }

    public void validaConvenio(List<DividaFormaPagamentoConvenioDTO> listDividaFormaPagamentoConvenio) {
        // The first row without an agreement throws, naming its debt. Then more than one distinct
        // agreement among the rows also throws, so all selected debts must share one agreement.
        listDividaFormaPagamentoConvenio.stream()
                .filter(not(DividaFormaPagamentoConvenioDTO::hasConvenio)).findAny().ifPresent(
                        debito -> {
                            throw new GeraBoletoException(String.format("Não há convênio configurado para dívida %d.", debito.getDivida()));
                        }
                );

        if (listDividaFormaPagamentoConvenio.stream().collect(Collectors.groupingBy(DividaFormaPagamentoConvenioDTO::getConvenio)).size() > 1) {
            throw new GeraBoletoException("As dívidas selecionadas são de convênios diferentes.");
        }
    }

    /**
     * PARCELADO gives one slip per installment number within each parcelamento, or within each
     * debt when there is no parcelamento. Example: parcelamento 7 with installments 1 and 2, plus
     * debt 9 with installment 1, give three slips. COTA_UNICA gives one slip per debt. Any other
     * type puts everything on one slip. HashMap grouping leaves the order of slips unspecified.
     */
    public List<List<DebitoEmAbertoDTO>> agregaDebitoPorTipoBoleto(TipoBloqueto tipoBoleto, List<DebitoEmAbertoDTO> listaDebitosBoletoDTO) {
        List<List<DebitoEmAbertoDTO>> debitosAgrupadosPorBoleto = new ArrayList<>();

        if (TipoBloqueto.PARCELADO.equals(tipoBoleto)) {
            Map<String, Map<Long, List<DebitoEmAbertoDTO>>> debitosAgrupadosPorParcela = listaDebitosBoletoDTO
                    .stream()
                    .collect(Collectors.groupingBy(this::getKeyByDebitoOrParcelamento, Collectors.groupingBy(CalculaAcrescimoBaseDTO::getParcela)));
            debitosAgrupadosPorParcela.forEach(
                    (key, parcelas) -> parcelas.forEach(
                            (parcela, values) -> debitosAgrupadosPorBoleto.add(values))
            );
            return debitosAgrupadosPorBoleto;
        }

        if (TipoBloqueto.COTA_UNICA.equals(tipoBoleto)) {
            Map<Long, List<DebitoEmAbertoDTO>> debitosAgrupadosPorDebito = listaDebitosBoletoDTO
                    .stream()
                    .collect(Collectors.groupingBy(CalculaAcrescimoBaseDTO::getIdDebito));
            debitosAgrupadosPorDebito.forEach((idDebito, debito) -> debitosAgrupadosPorBoleto.add(debito));
            return debitosAgrupadosPorBoleto;
        }

        debitosAgrupadosPorBoleto.add(listaDebitosBoletoDTO);
        return debitosAgrupadosPorBoleto;
    }

    private String getKeyByDebitoOrParcelamento(DebitoEmAbertoDTO debito) {
        // The prefixes keep equal numbers apart, so parcelamento 5 ("pkey-5") and debt 5
        // ("dkey-5") form different groups.
        return nonNull(debito.getIdParcelamento()) ? String.format("pkey-%d", debito.getIdParcelamento()) : String.format("dkey-%d", debito.getIdDebito());
    }

    /**
     * For PARCELADO, the configuration is looked up with the slip's entity and exercise, and its
     * validade is added to the due date. Example: due 10 June with validade 5 gives 15 June. Other
     * types, or a missing configuration, return the due date.
     */
    public LocalDate getDataLimiteVencimentoBoletoEspecial(Bloqueto boleto, Long divida, Long formaPagamento) {
        if (TipoBloqueto.PARCELADO.equals(boleto.getTipoBloqueto())) {
            final DividaFormaPagamento dividaFormaPagamento = dividaFormaPagamentoService.findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(boleto.getEntidade(), boleto.getExercicioBloqueto(), divida, formaPagamento);
            return ofNullable(dividaFormaPagamento)
                    .map(DividaFormaPagamento::getValidade)
                    .map(validade -> boleto.getDataVencimento().plusDays(validade)).orElse(boleto.getDataVencimento());
        }
        return boleto.getDataVencimento();
    }

    public LocalDate getDataLimiteVencimento(TipoBloqueto tipoBloqueto, LocalDate dataVencimento, DividaFormaPagamento dividaFormaPagamento) {
        // Only PARCELADO slips with a non-null validade get extra days. The configuration itself
        // must not be null.
        if (TipoBloqueto.PARCELADO.equals(tipoBloqueto) && nonNull(dividaFormaPagamento.getValidade())) {
            return dataVencimento.plusDays(dividaFormaPagamento.getValidade());
        }
        return dataVencimento;
    }

    public Long getFormaPagamento() {
        // The parameter value is parsed as a Long. A missing parameter throws
        // FormaPagamentoPadraoNotFoundException.
        return Long.valueOf(
                Optional.ofNullable(parametroEntidadeExercicioService.findByModuloAndParametro(
                                MODULO_TRIBUTARIO.getValue(), FORMA_PAGAMENTO_PADRAO.getValue()))
                        .orElseThrow(FormaPagamentoPadraoNotFoundException::new).getValor()
        );
    }

    public ParametroEntidadeExercicio getFormaPagamentoParametroPagamentoNegociado() {
        // orElse runs the fallback query even when the negotiated parameter exists. The fallback
        // may return null, and getFormaPagamentoPadrao turns that into an exception.
        return Optional
                .ofNullable(parametroEntidadeExercicioService.findByKeyAndValorNotEmpty(
                        MODULO_TRIBUTARIO.getValue(), FORMA_PAGAMENTO_PADRAO_NEGOCIADO.getValue()))
                .orElse(parametroEntidadeExercicioService.findByKeyAndValorNotEmpty(
                        MODULO_TRIBUTARIO.getValue(), FORMA_PAGAMENTO_PADRAO.getValue()));
    }

    private LocalDate calcularDataVencimento(LocalDate dataReferencia, LocalDate dataVencimentoParcela) {
        // Returns the later of the two dates, and the installment date when no reference is given.
        // Example: reference 10 June and installment 5 June give 10 June. Installment 20 June
        // gives 20 June.
        return isNull(dataReferencia) || dataVencimentoParcela.isAfter(dataReferencia) ? dataVencimentoParcela : dataReferencia;
    }

    public void validaFormaPagamento(List<DividaFormaPagamentoConvenioDTO> listDividaFormaPagamentoConvenio, Long formaPagamento) {
        // The first row without the payment method throws DividaFormaPagamentoException, naming
        // its debt and the method.
        listDividaFormaPagamentoConvenio.stream()
                .filter(not(DividaFormaPagamentoConvenioDTO::hasFormaPagamento))
                .findAny()
                .ifPresent(debito -> {
                    throw new DividaFormaPagamentoException(debito.getDivida(), formaPagamento);
                });
    }

    /**
     * A null or empty nosso número always fails. The barcode and digitable line are checked only
     * when the flag is true.
     */
    public void validaDadosCodigoBarras(CodigoBarrasDTO dto, boolean isBoletoRegistradoOpcional) {
        if (Optional.ofNullable(dto.getNossoNumero()).isEmpty() || dto.getNossoNumero().isEmpty()) {
            throw new NossoNumeroException();
        }

        if (isBoletoRegistradoOpcional && (Optional.ofNullable(dto.getCodigoBarras()).isEmpty() || dto.getCodigoBarras().isEmpty())) {
            throw new CodigoBarrasException();
        }
        if (isBoletoRegistradoOpcional && (Optional.ofNullable(dto.getLinhaDigitavel()).isEmpty() || dto.getLinhaDigitavel().isEmpty())) {
            throw NossoNumeroException.linhaDigitavelNotFound();
        }
    }

    private Pessoa getPessoa(Long pessoa) {
        return pessoaService.findById(pessoa)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar pessoa com o id %d", pessoa)));
    }

    public Pessoa getPessoaBoleto(CadastroGeral cadastroGeral) {
        return PessoaCadastroUtils.getPessoaResponsavel(cadastroGeral);
    }

    public String mountFiltro(List<DebitoParcelaDTO> parcelas) {
        // Example: installments (10,1) and (10,2) give two parenthesised "iddebito = 10 and
        // parcela = n" clauses joined by " or ". An empty list gives an empty string.
        return parcelas.stream()
                .map(parcela -> format(" (tribdebito.iddebito = %d  and tribdebitoparcela.parcela = %d) ", parcela.getIdDebito(), parcela.getParcela()))
                .collect(Collectors.joining(" or "));
    }

    /**
     * Public variant of the model check. It requires an agreement and a barcode type and returns
     * nothing.
     */
    public void validaModeloBoleto(ModeloBoleto modeloBoleto) {
        if (!Optional.ofNullable(modeloBoleto.getConvenio()).isPresent()) {
            throw new ConvenioBoletoNotFoundException(modeloBoleto.getId());
        }

        if (!Optional.ofNullable(modeloBoleto.getConvenio().getTipoCodigoBarras()).isPresent()) {
            throw new TipoCodigoBarrasBoletoNotFoundException(modeloBoleto.getConvenio().getId());
        }
    }

    public List<BloquetoDTO> resolveUrlImpressaoBoleto(List<BloquetoDTO> boletosDTO, Boolean porContribuinte) {
        // More than one slip shares one combined parcelled-report URL. A single slip with
        // porContribuinte TRUE may use the per-contributor report. Otherwise each slip gets its
        // own URL, and an empty list comes back empty.
        if (boletosDTO.size() > 1) {
            setUrlImpressaoParcelado(boletosDTO);
            return boletosDTO;
        }

        if (Boolean.TRUE.equals(porContribuinte)) {
            return setUrlImpressaoPorContribuinte(boletosDTO);

        }

        return setUrlImpressao(boletosDTO);
    }

    private List<BloquetoDTO> setUrlImpressao(List<BloquetoDTO> boletosDTO) {
        return boletosDTO.stream().map(boleto -> {
            boleto.setUrlImpressao(aisePdfService.fetchBloquetoByExercicio(boleto.getBloqueto(), boleto.getExercicioBloqueto()));
            return boleto;
        }).collect(Collectors.toList());
    }

    private void setUrlImpressaoParcelado(List<BloquetoDTO> boletosDTO) {
        final var urlImpressao = getUrlImpressaoParcelado(boletosDTO);

        boletosDTO.forEach(boletoDTO -> boletoDTO.setUrlImpressao(urlImpressao));
    }

    private List<BloquetoDTO> setUrlImpressaoPorContribuinte(List<BloquetoDTO> boletosDTO) {
        // When RELATORIOBLOQUETOCADDIFERENTE is null, each slip falls back to its own single-slip
        // URL.
        var parametroBloquetoPorContribuinte = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.RELATORIOBLOQUETOCADDIFERENTE,  MODULO_TRIBUTARIO.getValue());

        if (Objects.nonNull(parametroBloquetoPorContribuinte)) {
            var urlImpressao = getUrlImpressaoAgrupadoContribuinte(boletosDTO, parametroBloquetoPorContribuinte);
            return boletosDTO.stream().map(dto -> {
                dto.setUrlImpressao(urlImpressao);
                return dto;
            }).collect(Collectors.toList());
        }

        return setUrlImpressao(boletosDTO);
    }

    public String getUrlImpressaoAgrupadoContribuinte(List<BloquetoDTO> boletosDTO, Long relatorio) {
        final var value = boletosDTO.stream().map(BloquetoDTO::getBloqueto).collect(Collectors.toList());

        // The exercise comes from the first slip, or from the context's current exercise when the
        // list is empty.
        final var exercicioBoleto = boletosDTO.stream().map(BloquetoDTO::getExercicioBloqueto).findFirst().orElse(contextService.getExercicioAtual());

        return aisePdfService.fetchBloquetoParceladoByExercicio(value, exercicioBoleto, relatorio);
    }

    public String getUrlImpressaoParcelado(List<BloquetoDTO> boletosDTO) {
        // The report model comes from RELATORIO_BLOQUETO_PARCELADO. All slip numbers are sent in
        // one request, and the exercise comes from the first slip.
        final var modeloRelatorio = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.RELATORIO_BLOQUETO_PARCELADO, MODULO_TRIBUTARIO.getValue());
        final var value = boletosDTO.stream().map(BloquetoDTO::getBloqueto).collect(Collectors.toList());
        final var exercicioBoleto = boletosDTO.stream().map(BloquetoDTO::getExercicioBloqueto).findFirst().orElse(contextService.getExercicioAtual());

        return aisePdfService.fetchBloquetoParceladoByExercicio(value, exercicioBoleto, modeloRelatorio);
    }

    /**
     * Verifica se o modelo do bloqueto foi informado.
     *
     * @param bloqueto
     * @return
     */
    private static ModeloBoleto verificarModeloBoletoSequencia(Bloqueto bloqueto) {
        // Throws EloValidationException when the slip has no model. Callers use it only as a
        // check.
        return Optional.ofNullable(bloqueto.getModeloBloqueto()).orElseThrow(() -> new EloValidationException(format("Não foi informado o modelo bloqueto para o bloqueto.")));
    }

}
