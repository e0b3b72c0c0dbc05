/*
 * Classifies one detail line of a payment return batch: it finds the matching boleto, or hands the
 * line to the ISS, Fintel, Super Simples, SIAFI or laudo flows, and records a situation, message
 * type and message on it. The public entry point loads every message type into an enum-keyed map,
 * then calls itself through the Spring proxy so the overload marked REQUIRES_NEW runs in its own
 * transaction. That overload reloads the detail, runs the classification in
 * verificarLoteSequenciaInner and saves the result. If an exception is thrown, it saves the detail
 * with an unidentified-error message instead.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.integracaofintel.ProcessaPagamentoLoteFintelService;
import br.com.ralronex.tributos.util.CnpjCpfValidator;

import com.google.common.base.Stopwatch;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import static br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum.MOTIVO_DEDUCAO_PAGO_MENOR;
import static br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.CREDITO_CONCEDIDO;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_INTEGRACAO_ISS;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_NAO_IDENTIFICADO;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_PAGO_A_MAIOR;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_SEM_DEBITOS;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_VALIDADO;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_VALIDADO_PAGO_A_MAIOR;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_ZERADO;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.DESCONTO_CONCEDIDO;
import static java.math.BigDecimal.ZERO;
import static org.apache.commons.lang3.StringUtils.substring;

@Service
@RequiredArgsConstructor
public class ProcessaVerificacaoPagamentoLoteService {

    private static final Logger LOG = LoggerFactory.getLogger(ProcessaVerificacaoPagamentoLoteService.class);

    /**
     * Nosso número prefix sent to the Fintel service, but only when the INTEGRADO_FINTEL parameter
     * is "S", the file is not Super Simples and the number is not a valid CPF/CNPJ.
     */
    private static final String PREFIXO_NOSSO_NUMERO_FINTEL = "4444";

    /**
     * Nosso número prefix marked as ISS integration with no boleto lookup, unless the file is
     * Super Simples or the number is a valid CPF/CNPJ.
     */
    private static final String PREFIXO_NOSSO_NUMERO_WEB_ISS = "5555";

    private final ProcessaPagamentoLoteFintelService processaPagamentoLoteFintelService;

    private final BloquetoService bloquetoService;

    private final PagamentoService pagamentoService;

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

    private final ProcessaPagamentoLoteSuperSimplesService processaPagamentoLoteSuperSimplesService;

    private final ProcessaPagamentoLoteSiafiService processaPagamentoLoteSiafiService;

    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

    private final ParametroGeralService parametroGeralService;

    private final LaudoMaringaService laudoMaringaService;

    private final ProcessaPagamentoLoteLaudoService processaPagamentoLoteLaudoService;

    private final MotivoDeducaoService motivoDeducaoService;

    private final UsuarioService usuarioService;

    private final TipoMensagemService tipoMensagemService;

    @Lazy
    @Autowired
    private ProcessaVerificacaoPagamentoLoteService self;

    /**
     * Builds the message-type map once per call. Rows whose id has no TipoMensagemEnum are
     * dropped, and Collectors.toMap throws IllegalStateException if two rows resolve to the same
     * enum.
     */
    public BaixaAutomaticaDetalhe verificarLoteSequencia(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO) {
        Map<TipoMensagemEnum, TipoMensagem> tiposMensagem = tipoMensagemService.findAll()
                .stream()
                .filter(tm -> TipoMensagemEnum.fromValue(tm.getId()) != null)
                .collect(Collectors.toMap(tm -> TipoMensagemEnum.fromValue(tm.getId()), Function.identity()));
        // Only the id is passed, so the detail is reloaded inside the new transaction rather than
        // reusing an entity from the caller's context.
        return self.verificarLoteSequencia(baixaAutomaticaDetalhe.getId(), listasNecessariasCalculaAcrescimoDTO, tiposMensagem);
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so this detail's save commits or rolls back on
     * its own.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public BaixaAutomaticaDetalhe verificarLoteSequencia(BaixaAutomaticaDetalheId baixaAutomaticaDetalheID, ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO, Map<TipoMensagemEnum, TipoMensagem> tiposMensagem) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.findOne(baixaAutomaticaDetalheID);
        // Forces the lazy batch association to load, because the inner logic and callers read
        // getPagamentoLote().getTipoArquivo() from the returned detail.
        Hibernate.initialize(baixaAutomaticaDetalhe.getPagamentoLote());
        try {
            return baixaAutomaticaDetalheService.save(
                    verificarLoteSequenciaInner(
                            baixaAutomaticaDetalhe,
                            listasNecessariasCalculaAcrescimoDTO,
                            tiposMensagem), null);
        } catch (Exception e) {
            // Any exception from classification or from the first save is turned into an
            // ERRO_NAO_IDENTIFICADO situation carrying the exception message, and that state is
            // persisted instead of propagating the error.
            LOG.error("Erro ao fazer a verificacao do lote sequencia de id {}", baixaAutomaticaDetalhe.getId(), e);
            TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.ERRO_NAO_IDENTIFICADO);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(e.getMessage());
            return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        } finally {
            // Each elapsed value is the whole duration in that unit, not a breakdown; for example,
            // 1500 ms logs as 0 m 1 s 1500 ms 1500000000 ns.
            LOG.debug("Tempo gasto para verificar lote {} sequencia {}: {} m {} s {} ms {} ns",
                    baixaAutomaticaDetalhe.getId().getLote(), baixaAutomaticaDetalhe.getId().getSequenciaArquivo(),
                    stopwatch.elapsed(TimeUnit.MINUTES),
                    stopwatch.elapsed(TimeUnit.SECONDS),
                    stopwatch.elapsed(TimeUnit.MILLISECONDS),
                    stopwatch.elapsed(TimeUnit.NANOSECONDS));
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: WebIss prefix, Fintel prefix, matched
     * boleto, Super Simples file, SIAFI file, laudo number, and finally not identified.
     */
    private BaixaAutomaticaDetalhe verificarLoteSequenciaInner(
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe,
            ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO,
            Map<TipoMensagemEnum, TipoMensagem> tiposMensagem) {

        String nossoNumero = baixaAutomaticaDetalhe.getNossoNumero();

        boolean isTipoArquivoSuperSimples = isTipoArquivoSuperSimples(baixaAutomaticaDetalhe);

        // WebIss lines are marked for ISS integration and returned without touching boletos or
        // charges.
        if (isBoletoWebIss(nossoNumero) && !isTipoArquivoSuperSimples) {
            this.updateWithIntegracaoIssRequirements(baixaAutomaticaDetalhe);
            return baixaAutomaticaDetalhe;
        }
        // The parameter lookup in isIntegradoFintel happens only when the prefix matches, because
        // of short-circuit evaluation.
        if (isBoletoFintel(nossoNumero) && isIntegradoFintel() && !isTipoArquivoSuperSimples) {
            return processaPagamentoLoteFintelService.verificarLoteSequenciaFintel(baixaAutomaticaDetalhe);
        }

        LOG.debug("Verificando lote sequencia {}", baixaAutomaticaDetalhe.getId());

        Optional<Bloqueto> bloqueto = getBoleto(baixaAutomaticaDetalhe);

        if (bloqueto.isPresent()) {

            baixaAutomaticaDetalhe.setBoleto(bloqueto.get());
            // Charges are calculated for the payment date, not today. A null DTO becomes
            // Optional.empty for the boleto service.
            bloquetoService.calcularAcrescimos(baixaAutomaticaDetalhe.getBoleto(), baixaAutomaticaDetalhe.getDataPagamento(), Optional.ofNullable(listasNecessariasCalculaAcrescimoDTO));
            BigDecimal valorTotalComAcrescimos = baixaAutomaticaDetalhe.getBoleto().calculaValorBoletoComAcrescimos();

            // The detail's valor now holds the amount due with charges, and every later comparison
            // uses it.
            baixaAutomaticaDetalhe.setValor(valorTotalComAcrescimos);

            // A boleto with no debts is rejected before the zero check. Both return before the
            // duplicate check, so such lines never reach the payment service.
            if (bloquetoService.existsByIdAndDebitosIsEmpty(bloqueto.get().getId())) {
                TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.BOLETO_SEM_DEBITOS);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(BOLETO_SEM_DEBITOS.getDescricao());
                return baixaAutomaticaDetalhe;
            } else if (BigDecimal.ZERO.compareTo(baixaAutomaticaDetalhe.getValor()) == 0) {
                TipoMensagem tipoMensagem = tiposMensagem.get(BOLETO_ZERADO);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(BOLETO_ZERADO.getDescricao());
                return baixaAutomaticaDetalhe;
            }

            // A non-null result means the payment service already classified the line as a
            // duplicate, so it is returned as is.
            BaixaAutomaticaDetalhe pagoEmDuplicidade = pagamentoService.verifyPagoEmDuplicidadeAndChangeSituacao(baixaAutomaticaDetalhe);
            if (Objects.nonNull(pagoEmDuplicidade)) {
                return pagoEmDuplicidade;
            }

            // A boleto containing an installment that can no longer be settled is rejected, and
            // the message lists those installments.
            if (bloqueto.get().temParcelaNaoBaixavel()) {
                TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.BOLETO_COM_PARCELA_JA_BAIXADA);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(bloqueto.get().getDescricaoParcelasBaixadas());
                return baixaAutomaticaDetalhe;
            }

            // Overpayment is decided by the detail itself, and the whole classification is
            // delegated to setTipoMensagemBoletoPagoAMaior.
            if (baixaAutomaticaDetalhe.isPagoAMaior()) {
                return setTipoMensagemBoletoPagoAMaior(baixaAutomaticaDetalhe, tiposMensagem);
            }
            // If a discount or an authorized under-payment was already recorded, under-payment
            // handling is skipped and the line ends as DESCONTO_CONCEDIDO.
            boolean descontoJaTratado = (baixaAutomaticaDetalhe.getDescontoConcedido() || baixaAutomaticaDetalhe.getAutorizadoPagoAMenor());

            //Pago a Menor
            BigDecimal diferencaValorPago = baixaAutomaticaDetalhe.getValorPago().subtract(valorTotalComAcrescimos);
            // A negative difference means under-payment; for example, 100.00 due and 95.00 paid
            // gives -5.00.
            if (diferencaValorPago.compareTo(ZERO) < 0 && !descontoJaTratado) {
                // Boolean.TRUE.equals treats a null convenio flag as false. This convenio comes
                // from the boleto's model, not from detalhe.getConvenio().
                Boolean concedeCreditoAuto = baixaAutomaticaDetalhe.getBoleto().getModeloBloqueto().getConvenio().getConcedeCreditoAutomaticoPagoAMenor();
                if (Boolean.TRUE.equals(concedeCreditoAuto)) {
                    baixaAutomaticaDetalhe.setCreditoConcedido(Boolean.TRUE);
                    baixaAutomaticaDetalhe.setSituacao(CREDITO_CONCEDIDO);
                    TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.BOLETO_PAGO_A_MENOR);
                    baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                    // The shortfall is stored as a positive amount; in the example above, 5.00.
                    baixaAutomaticaDetalhe.setMensagemPagoAMenor(diferencaValorPago.abs());
                    return baixaAutomaticaDetalhe;
                }
                // An automatic discount needs both the shortfall to be within the convenio limit
                // and a deduction reason configured in the parameter. If either is missing, the
                // line falls back to BOLETO_PAGO_A_MENOR.
                boolean permiteDescontoAutomatico = verificaDescontoDentroDoPermitido(baixaAutomaticaDetalhe, diferencaValorPago);
                Optional<MotivoDeducao> motivoDeducaoPadrao = getMotivoDeducaoPagoMenor();

                if (permiteDescontoAutomatico && motivoDeducaoPadrao.isPresent()) {
                    return setValoresDesconto(baixaAutomaticaDetalhe, motivoDeducaoPadrao.get(), TipoMensagemEnum.DESCONTO_CONCEDIDO_AUTOMATICO);
                } else {
                    TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.BOLETO_PAGO_A_MENOR);
                    baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                    baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                    baixaAutomaticaDetalhe.setMensagemPagoAMenor(diferencaValorPago.abs());
                    return baixaAutomaticaDetalhe;
                }

            } else if (!descontoJaTratado) {
                // Reached when the difference is zero or positive and no discount was handled
                // earlier.
                TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.BOLETO_VALIDADO);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(BOLETO_VALIDADO.getDescricao());
            } else {
                // Reached whenever a discount was already handled, whatever the difference.
                TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.DESCONTO_CONCEDIDO);
                baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
                baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
                baixaAutomaticaDetalhe.setMensagem(DESCONTO_CONCEDIDO.getDescricao());
            }
        } else if (isTipoArquivoSuperSimples) {
            return processaPagamentoLoteSuperSimplesService.verificarLoteSequenciaSuperSimples(baixaAutomaticaDetalhe);
        } else if (TipoArquivoRetornoPagamento.SIAFI.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())) {
            return processaPagamentoLoteSiafiService.verificarLoteSequencia(baixaAutomaticaDetalhe);
        } else if (laudoMaringaService.isIntegradoLaudo()
                && laudoMaringaService.isNossoNumeroLaudo(baixaAutomaticaDetalhe.getNossoNumero())) {
            return processaPagamentoLoteLaudoService.verificarLoteSequencia(
                    baixaAutomaticaDetalhe);
        } else {
            TipoMensagem tipoMensagem = tiposMensagem.get(TipoMensagemEnum.BOLETO_NAO_IDENTIFICADO);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(BOLETO_NAO_IDENTIFICADO.getDescricao());
        }

        return baixaAutomaticaDetalhe;
    }

    /**
     * Only the exact value "S" enables Fintel; null, lowercase or other values disable it.
     */
    private boolean isIntegradoFintel() {
        String valor = getValorParametroGeral(ParametroGeralEnum.INTEGRADO_FINTEL);
        return "S".equals(valor);
    }

    private String getValorParametroGeral(ParametroGeralEnum parametro) {
        return parametroGeralService.getParamValueAsString(parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * A blank parameter value maps to null, which empties the Optional. A non-numeric value makes
     * Long.valueOf throw NumberFormatException, which the transactional method records as
     * ERRO_NAO_IDENTIFICADO.
     */
    private Optional<MotivoDeducao> getMotivoDeducaoPagoMenor() {
        return parametroEntidadeExercicioService
                .findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, MOTIVO_DEDUCAO_PAGO_MENOR)
                .map(ParametroEntidadeExercicio::getValor)
                .map(s -> StringUtils.isBlank(s) ? null : Long.valueOf(s))
                .flatMap(motivoDeducaoService::findById);
    }

    /**
     * The limit is inclusive: with a maximum of 10.00, a shortfall of exactly 10.00 still
     * qualifies.
     */
    private boolean verificaDescontoDentroDoPermitido(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, BigDecimal diferencaValorPago) {
        BigDecimal diferencaMaximaPermitida = baixaAutomaticaDetalhe.getBoleto().getModeloBloqueto().getConvenio().getMaximaDiferencaValor();
        return diferencaValorPago.abs().compareTo(diferencaMaximaPermitida) <= 0;
    }

    /**
     * Unlike the map-based branches, this reads the message type from the service and uses its
     * stored description as the message.
     */
    public void updateWithIntegracaoIssRequirements(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        final TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(BOLETO_INTEGRACAO_ISS);
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setMensagem(tipoMensagem.getDescricao());
    }

    private boolean isTipoArquivoSuperSimples(BaixaAutomaticaDetalhe detalhe) {
        return TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(detalhe.getPagamentoLote().getTipoArquivo());
    }

    /**
     * The prefix alone is not enough: a nosso número that starts with the prefix but is a valid
     * CPF/CNPJ is not treated as an integration boleto.
     */
    private boolean isBloquetoIntegracaoISS(String prefix, String nossoNumero) {
        boolean isBoletoIntegracaoIss = nossoNumero.startsWith(prefix);
        boolean isCpfCnpj = CnpjCpfValidator.isValidCnpjCpf(nossoNumero);
        return isBoletoIntegracaoIss && !isCpfCnpj;
    }

    private boolean isBloquetoIntegracaoISS(String nossoNumero) {
        return isBoletoWebIss(nossoNumero) || isBoletoFintel(nossoNumero);
    }

    private boolean isBoletoWebIss(String nossoNumero) {
        return isBloquetoIntegracaoISS(PREFIXO_NOSSO_NUMERO_WEB_ISS, nossoNumero);
    }

    private boolean isBoletoFintel(String nossoNumero) {
        return isBloquetoIntegracaoISS(PREFIXO_NOSSO_NUMERO_FINTEL, nossoNumero);
    }

    /**
     * The current user must exist in the user service. Otherwise the line is marked
     * USUARIO_NAO_ENCONTRADO and no discount fields are set.
     */
    public BaixaAutomaticaDetalhe setValoresDesconto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, MotivoDeducao motivoDeducao, TipoMensagemEnum tipoMensagemEnum) {
        final String userAise = SecurityUtils.getUserAise();

        if (Objects.isNull(userAise) || Objects.isNull(usuarioService.findOne(userAise))) {
            return this.validaUsuarioExisteEmAiseUsuario(baixaAutomaticaDetalhe, userAise);
        }

        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(tipoMensagemEnum);
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setMensagem(tipoMensagemEnum.getDescricao());
        baixaAutomaticaDetalhe.setMotivoDeducao(motivoDeducao);
        // Alteration and discount dates both take today's date, and the same user is recorded as
        // discount author and last editor.
        baixaAutomaticaDetalhe.setDataAlteracao(LocalDate.now());
        baixaAutomaticaDetalhe.setDataDesconto(LocalDate.now());
        baixaAutomaticaDetalhe.setAlterado(Boolean.TRUE);
        baixaAutomaticaDetalhe.setDescontoConcedido(Boolean.TRUE);
        baixaAutomaticaDetalhe.setUsuarioDesconto(userAise);
        baixaAutomaticaDetalhe.setUsuarioAlteracao(userAise);
        return baixaAutomaticaDetalhe;
    }

    public BaixaAutomaticaDetalhe validaUsuarioExisteEmAiseUsuario(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, String userAise) {
        // Unlike the other branches, no regular message is set; the message is built from the
        // login, which may be null.
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.USUARIO_NAO_ENCONTRADO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setMensagemUsuarioNaoEncontrado(userAise);
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        return baixaAutomaticaDetalhe;
    }

    private Optional<Bloqueto> getBoleto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        if (TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())) {
            // Super Simples lines are matched by the 17 characters at zero-based positions 461 to
            // 477 of the raw line. StringUtils.substring returns a shorter or empty string on a
            // short line instead of throwing.
            String sequencia = substring(baixaAutomaticaDetalhe.getDetalhe(), 461, 478);
            return baixaAutomaticaDetalheService.getBoletoPagoSuperSimples(sequencia);
        } else {
            return bloquetoService.findByNossoNumero(baixaAutomaticaDetalhe.getNossoNumero());
        }
    }

    /**
     * The percentage is diff/valor rounded to 3 places. For example, 200.00 due and 210.00 paid
     * gives a diff of 10.00 and 0.050. With a value limit of 5.00 the line is above the limit;
     * with a 10 percent limit (0.100) it is not. Exceeding either limit gives BOLETO_PAGO_A_MAIOR.
     */
    public BaixaAutomaticaDetalhe setTipoMensagemBoletoPagoAMaior(BaixaAutomaticaDetalhe detalhe, Map<TipoMensagemEnum, TipoMensagem> tiposMensagem) {
        BigDecimal diferencaValorPago = detalhe.getValorPago().subtract(detalhe.getValor());
        Objects.requireNonNull(detalhe.getConvenio(), "Convenio Não encontrado para a sequencia " + detalhe.getId().getSequenciaArquivo());
        // valor is not zero here, because zero totals return earlier as BOLETO_ZERADO; a zero
        // divisor would throw ArithmeticException.
        BigDecimal diferencaPercentualPago = diferencaValorPago.divide(detalhe.getValor(), 3, RoundingMode.HALF_UP);

        Optional<Convenio> convenioOptional = Optional.of(detalhe.getConvenio());

        // A null or non-positive limit disables that check. If both are disabled, every
        // overpayment counts as within the limits.
        boolean isValorPagoAMaiorAcimaDoPermitido = convenioOptional.map(Convenio::getMaximaDiferencaValor)
                .filter(percentualInteiro -> percentualInteiro.compareTo(BigDecimal.ZERO) > 0)
                .map(maximaDiferenca -> diferencaValorPago.compareTo(maximaDiferenca) > 0)
                .orElse(false);

        boolean isPercentualPagoAMaiorAcimaDoPermitido = convenioOptional.map(Convenio::getMaximaDiferencaPercentual)
                .filter(percentualInteiro -> percentualInteiro.compareTo(BigDecimal.ZERO) > 0)
                .map(percentualInteiro -> percentualInteiro.divide(BigDecimal.valueOf(100), 3, RoundingMode.HALF_UP))
                .map(percentual -> diferencaPercentualPago.compareTo(percentual) > 0)
                .orElse(false);

        TipoMensagemEnum tipoMensagemEnum =
                !(isValorPagoAMaiorAcimaDoPermitido || isPercentualPagoAMaiorAcimaDoPermitido)
                        ? BOLETO_VALIDADO_PAGO_A_MAIOR
                        : BOLETO_PAGO_A_MAIOR;

        TipoMensagem tipoMensagem = Objects.requireNonNull(tiposMensagem.get(tipoMensagemEnum), "TipoMensagem não cadastrado: " + tipoMensagemEnum);
        detalhe.setSituacao(tipoMensagem.getClassificacao());
        detalhe.setTipoMensagem(tipoMensagem);
        // The enum description is a format pattern that receives the overpaid amount.
        detalhe.setMensagem(String.format(tipoMensagemEnum.getDescricao(), diferencaValorPago));
        // Credit is granted only when the overpayment stays within both configured limits.
        detalhe.setCreditoConcedido(BOLETO_VALIDADO_PAGO_A_MAIOR.equals(tipoMensagemEnum));
        return detalhe;
    }

}
