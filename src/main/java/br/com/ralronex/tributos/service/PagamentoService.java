/*
 * Turns automatic settlement details and manual lot entries into saved Pagamento records for
 * boletos, and also offers read queries over payments. geraPagamentoBaixaAutomatica loads a
 * BaixaAutomaticaDetalhe and may reclassify it as a duplicate payment. It then lets lot-type and
 * integration services generate debits and a boleto, generates honorário debits and recalculates
 * additions. Last, it dispatches on the detail's message type to one handler. Each handler builds
 * the payment through createPagamento, adjusts the PagamentoDebito values, and pays the parcels
 * whose situation is still baixável. Some handlers also launch a credit, set the detail's
 * situation, message and observations, and save the detail. The same detail instance is mutated
 * along this path and passed from step to step, so the order of steps decides what each later step
 * reads.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaPagamentoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.fintel.FetchBoletoFintelResourcesDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoARestituirDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoResumoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoTotalizadoresDTO;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;
import br.com.ralronex.tributos.repository.BoletoDebitoRepository;
import br.com.ralronex.tributos.repository.PagamentoRepository;
import br.com.ralronex.tributos.service.honorarios.GerarHonorarioBloquetoService;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;
import br.com.ralronex.tributos.service.integracaofintel.IntegracaoFintelService;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao.BranefWebhookNotificacaoService;
import br.com.ralronex.tributos.service.pagamentocredito.CreditoService;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import static br.com.ralronex.tributos.domain.ParametroGeralEnum.CONTABILIZA_REGIME_DATA_PAGAMENTO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.PAGAMENTO_DUPLICADO_GERA_CREDITO;
import static br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem.CREDITO_CONTRIBUINTE;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_COM_PARCELA_JA_BAIXADA;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_PAGO_A_MENOR;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_PAGO_COM_SUCESSO_COM_DEBITOS_EM_DUPLICIDADE;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.BOLETO_PAGO_DUPLICIDADE;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.CREDITO_LANCADO;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.PAGO_COM_DESCONTO_CONCEDIDO;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.PAGO_COM_SUCESSO;
import static br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum.fromValue;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.math.BigDecimal.ZERO;
import static java.time.LocalDate.now;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.empty;
import static java.util.Optional.ofNullable;
import static org.apache.commons.lang3.StringUtils.EMPTY;

/**
 * Extends CrudService keyed by PagamentoId; the findById used below is inherited. Lombok generates
 * an Autowired constructor over the final fields, so Spring injects every collaborator listed
 * here.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class PagamentoService extends CrudService<Pagamento, PagamentoId> {

    private final PagamentoRepository pagamentoRepository;
    private final ContextService contextService;
    private final DebitoParcelaService debitoParcelaService;
    private final PagamentoDebitoService pagamentoDebitoService;
    private final ProcessaPagamentoLoteSuperSimplesService processaPagamentoLoteSuperSimplesService;
    private final ProcessaPagamentoLoteSiafiService processaPagamentoLoteSiafiService;
    private final ProcessaPagamentoLoteLaudoService processaPagamentoLoteLaudoService;
    private final BloquetoService bloquetoService;
    private final TipoMensagemService tipoMensagemService;
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final DebitoService debitoService;
    private final ParametroGeralService parametroGeralService;
    private final CreditoService creditoService;
    private final GerarHonorarioBloquetoService gerarHonorarioBloquetoService;
    private final IntegracaoFintelService integracaoFintelService;
    private final LaudoMaringaService laudoMaringaService;
    private final EntidadeServiceImpl entidadeServiceImpl;
    private final BoletoDebitoRepository boletoDebitoRepository;
    private final BranefWebhookNotificacaoService branefWebhookNotificacaoService;

    /**
     * Joined between the credit-launched text and any earlier message in the two credit paths, so
     * the earlier text follows as its own sentence.
     */
    private static final String PONTO_FINAL = ".";

    /**
     * Each of these three searches passes the context's principal entity to the repository
     * together with the caller's filter; paging applies only to the DTO search.
     */
    public Page<PagamentoDTO> searchPagamentoDTO(final FiltroPagamentoDTO filtroPagamentoDTO, final Pageable pageable) {
        return pagamentoRepository.findPagamentosDTO(contextService.getEntidadePrincipal(), filtroPagamentoDTO, pageable);
    }

    public PagamentoTotalizadoresDTO searchPagamentoTotalizadores(final FiltroPagamentoDTO filtroPagamentoDTO) {
        return pagamentoRepository.findPagamentosTotalizadores(contextService.getEntidadePrincipal(), filtroPagamentoDTO);
    }

    public List<Pagamento> searchPagamentos(final FiltroPagamentoDTO filtroPagamentoDTO) {
        return pagamentoRepository.findPagamentos(contextService.getEntidadePrincipal(), filtroPagamentoDTO);
    }

    /**
     * An unknown id ends in the validation error from findPagamentoById rather than a null result.
     */
    public PagamentoResumoDTO getPagamentoById (final Long entidade, final Long exercicioPagamento, final Long pagamento) {
        var pagamentoEntity = findPagamentoById(entidade, exercicioPagamento, pagamento);
        return PagamentoResumoDTO.of(pagamentoEntity);
    }

    public List<DebitoParcelaPagamentoDTO> loadDebitoParcelaPagamento(Debito debito, Long parcela) {
        return pagamentoRepository.loadDebitoParcelaPagamento(debito, parcela);
    }

    /**
     * Builds the composite key from its three parts. When no row matches, the error names exercise
     * and number, e.g. exercise 7 and payment 31 end the message with 7/31.
     */
    public Pagamento findPagamentoById(final Long entidade, final Long exercicioPagamento, final Long pagamento) {
        var id = PagamentoId.of(entidade, exercicioPagamento, pagamento);
        return findById(id).orElseThrow(() -> new EloValidationException(
                format("Não foi possível encontrar o pagamento %d/%d", exercicioPagamento, pagamento)));
    }

    /**
     * Full settlement: createPagamento saves the payment and attaches one PagamentoDebito per
     * boleto debit. Every parcel those rows point to is then paid and the boleto is flagged as
     * paid. The payment is saved again after its rows and the flag have changed.
     */
    public Pagamento geraPagamento(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        var pagamentoSalvo = createPagamento(baixaAutomaticaDetalhe);
        var pagamentoBoleto = pagamentoSalvo.getPagamentoBoleto();
        pagarParcelas(pagamentoBoleto.getPagamentosDebito());
        // Marked only after the parcels are paid, so a failure while paying a parcel leaves the
        // flag unset on this instance.
        pagamentoBoleto.getBoleto().setPago(TRUE);
        return salvarPagamentoBaixado(pagamentoSalvo);
    }

    /**
     * Every full-settlement path ends here, so the saved entity, not the input, is what the
     * webhook notification receives; callers must use the returned instance.
     */
    private Pagamento salvarPagamentoBaixado(Pagamento pagamento) {
        var salvo = pagamentoRepository.save(pagamento);
        branefWebhookNotificacaoService.publicarNotificacao(salvo);
        return salvo;
    }

    /**
     * Launches a credit from the detail's payment, marks the detail as credit-granted, then saves
     * the payment before the detail so the detail is stored holding the saved payment instance.
     */
    private BaixaAutomaticaDetalhe geraCreditoPagamentoAMaior(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, OrigemCredito origemCredito) {
        var pagamentoCredito = creditoService.novoCredito(baixaAutomaticaDetalhe.getPagamento(), origemCredito);

        baixaAutomaticaDetalhe.setPagamentoCredito(pagamentoCredito);
        baixaAutomaticaDetalhe.setCreditoConcedido(TRUE);
        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(baixaAutomaticaDetalhe.getPagamento()));
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * The early return is taken when no payment was created, or when both flags are false. Either a
     * granted credit or the entity setting is enough to go on. The detail was already saved, so
     * returning it unchanged leaves that state.
     */
    private BaixaAutomaticaDetalhe geraPagamentoDuplicadoCredito(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        if (isNull(baixaAutomaticaDetalhe.getPagamento())) {
            return baixaAutomaticaDetalhe;
        }
        var geraCredito = getGeraCredito(baixaAutomaticaDetalhe.getId().getEntidade());
        if (!TRUE.equals(baixaAutomaticaDetalhe.getCreditoConcedido())
                && !TRUE.equals(geraCredito)) {
            return baixaAutomaticaDetalhe;
        }

        // The credit is built from debitosCredito, which geraPagamentoComDebitosPagosEmDuplicidade
        // fills with the rows filtered as baixados after the balance was spread over them.
        var credito = creditoService.novoCreditoPagamentoDuplicado(
                baixaAutomaticaDetalhe.getPagamento(),
                baixaAutomaticaDetalhe.getDebitosCredito()
        );
        if (credito.isEmpty()) {
            return baixaAutomaticaDetalhe;
        }

        baixaAutomaticaDetalhe.setPagamentoCredito(credito.get());
        baixaAutomaticaDetalhe.setCreditoConcedido(TRUE);

        // Overrides whatever message the payment step set. The detail ends as CREDITO_LANCADO,
        // with the credit id formatted into that type's description and no earlier text kept,
        // classified as CREDITO_CONTRIBUINTE.
        var tipoMensagem = tipoMensagemService.findTipoMensagem(CREDITO_LANCADO);
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagem(String.format(CREDITO_LANCADO.getDescricao(), credito.get().getId()));
        baixaAutomaticaDetalhe.setSituacao(CREDITO_CONTRIBUINTE);

        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Plain validated boleto: pays everything through geraPagamento, then records the success
     * message and writes observations on each parcel and its debit before saving the detail.
     */
    private BaixaAutomaticaDetalhe geraPagamentoNormal(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        baixaAutomaticaDetalhe.setPagamento(geraPagamento(baixaAutomaticaDetalhe));
        var tipoMensagem = tipoMensagemService.findTipoMensagem(PAGO_COM_SUCESSO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoComSucesso(
                baixaAutomaticaDetalhe.getBoleto(),
                baixaAutomaticaDetalhe.getPagamento()
        );
        // Must run after the payment is set on the detail, because the observation text reads the
        // payment's lot and sequence.
        generateObservacoesBaixaAutomatica(baixaAutomaticaDetalhe);
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Handles a boleto whose debits were partly settled before. Example: paid 200, open debits
     * 100, already-settled debits 80 gives a saldo of 100, which is 20 above 80, so the settled
     * rows absorb 20 extra. With paid 150 the saldo of 50 is below 80, so the settled rows are cut
     * down to 50 and the payment is flagged pago a menor.
     */
    private BaixaAutomaticaDetalhe geraPagamentoComDebitosPagosEmDuplicidade(
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe
    ) {
        var valorTotalEmAbertoFromBoleto = baixaAutomaticaDetalhe.getBoleto().somarValorTotalDebitosAbertosBoleto();

        // The boleto's own open total is compared first. When the paid value cannot cover it, no
        // payment is built here and the insufficient-payment handling decides the outcome.
        if (valorTotalEmAbertoFromBoleto.compareTo(baixaAutomaticaDetalhe.getValorPago()) > 0) {
            return tratarValorPagoInsuficienteParaDebitosEmAberto(baixaAutomaticaDetalhe);
        }

        // From this point a payment exists, so this branch always ends in
        // finalizarBaixaComDebitosDuplicados.
        var pagamento = createPagamento(baixaAutomaticaDetalhe);
        var pagamentoBoleto = pagamento.getPagamentoBoleto();
        var debitosEmAberto = pagamentoBoleto.filtrarDebitosEmAberto();
        // Both lists come from the new rows before the distribution step changes any value, so
        // valorTotalPagos is the settled rows' original total.
        var debitosBaixados = pagamentoBoleto.filtrarDebitosBaixados();

        var valorTotalEmAberto = somarValorTotal(debitosEmAberto);
        var valorTotalPagos = somarValorTotal(debitosBaixados);
        // What remains once the open debits are covered; this is the amount left for the
        // already-settled rows.
        var saldoParaDebitosDuplicados = baixaAutomaticaDetalhe.getValorPago().subtract(valorTotalEmAberto);

        distribuirSaldoEntreDebitosDuplicados(pagamento, baixaAutomaticaDetalhe, debitosBaixados,
                saldoParaDebitosDuplicados, valorTotalPagos);

        // Filtered again after distribution so the credit is built from the settled rows carrying
        // their adjusted values.
        var debitosParaCredito = pagamentoBoleto.filtrarDebitosBaixados();
        baixaAutomaticaDetalhe.setDebitosCredito(debitosParaCredito);

        return finalizarBaixaComDebitosDuplicados(pagamento, baixaAutomaticaDetalhe, valorTotalPagos);
    }

    /**
     * Adds valorTotal of each row starting from zero, so an empty list gives zero.
     */
    private BigDecimal somarValorTotal(List<PagamentoDebito> pagamentosDebito) {
        return pagamentosDebito.stream()
                .map(PagamentoDebito::getValorTotal)
                .reduce(ZERO, BigDecimal::add);
    }

    /**
     * With a discount granted, the shortfall becomes a discounted full settlement. Otherwise
     * nothing is paid, the credit flag is cleared, and the detail is stored as BOLETO_PAGO_A_MENOR
     * with that type's description as its message.
     */
    private BaixaAutomaticaDetalhe tratarValorPagoInsuficienteParaDebitosEmAberto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        if (TRUE.equals(baixaAutomaticaDetalhe.getDescontoConcedido())) {
            return geraPagamentoComDesconto(baixaAutomaticaDetalhe);
        }
        baixaAutomaticaDetalhe.setCreditoConcedido(FALSE);
        var tipoMensagem = tipoMensagemService.findTipoMensagem(BOLETO_PAGO_A_MENOR);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagem(tipoMensagem.getDescricao());
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    private void distribuirSaldoEntreDebitosDuplicados(
            Pagamento pagamento,
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe,
            List<PagamentoDebito> debitosPagos,
            BigDecimal saldo,
            BigDecimal valorTotalPagos
    ) {
        // A saldo equal to the settled total changes nothing; only a strictly smaller or larger
        // saldo adjusts the settled rows.
        if (saldo.compareTo(valorTotalPagos) < 0) {
            pagamentoDebitoService.atualizaValorAMenor(debitosPagos, saldo);
            pagamento.setPagoAMenor(TRUE);
        }

        if (saldo.compareTo(valorTotalPagos) > 0) {
            var valorPagoAMaior = saldo.subtract(valorTotalPagos);
            pagamentoDebitoService.atualizaValorAMaior(debitosPagos, valorPagoAMaior);
            pagamento.setPagoAMenor(FALSE);
            // The stored overpayment comes from the detail itself: paid 200 with valor 180 stores
            // 20.
            pagamento.setValorPagoAMaior(baixaAutomaticaDetalhe.getValorPago().subtract(baixaAutomaticaDetalhe.getValor()));
        }
    }

    private BaixaAutomaticaDetalhe finalizarBaixaComDebitosDuplicados(
            Pagamento pagamento,
            BaixaAutomaticaDetalhe baixaAutomaticaDetalhe,
            BigDecimal valorTotalDebitosPagos
    ) {
        var pagamentoBoleto = pagamento.getPagamentoBoleto();
        // Only rows whose parcel situation is still baixável are paid; already-settled parcels
        // keep their situation and stay on the payment as duplicate rows.
        var pagamentosComParcelasEmAberto = pagamentoBoleto.getPagamentosDebito().stream()
                .filter(pd -> pd.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito()
                        .getTipoSituacaoParcela().isBaixavel())
                .toList();

        pagarParcelas(pagamentosComParcelasEmAberto);
        pagamentoBoleto.getBoleto().setPago(TRUE);
        salvarPagamentoBaixado(pagamento);

        baixaAutomaticaDetalhe.setPagamento(pagamento);

        var tipoMensagem = tipoMensagemService.findTipoMensagem(BOLETO_PAGO_COM_SUCESSO_COM_DEBITOS_EM_DUPLICIDADE);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        // The message carries the settled rows' total from before distribution, as passed in by
        // the caller.
        baixaAutomaticaDetalhe.setMensagemPagoComSucessoDebitosEmDuplicidade(valorTotalDebitosPagos);
        generateObservacoesBaixaAutomatica(baixaAutomaticaDetalhe);
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    private BaixaAutomaticaDetalhe geraPagamentoCreditoSemPagarParcelas(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        // A negative valorPagoAMaior marks a short payment, which is routed to the
        // short-payment-with-credit path instead.
        if (baixaAutomaticaDetalhe.getValorPagoAMaior().compareTo(BigDecimal.ZERO) < 0) {
            return geraPagamentoAMenorComCredito(baixaAutomaticaDetalhe);
        }

        var pagamentoSalvo = createPagamento(baixaAutomaticaDetalhe);
        // Saved and set on the detail before the values are split, so the credit created below
        // refers to the saved payment.
        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamentoSalvo));

        var pagamentosComParcelasEmAberto = pagamentoSalvo.getPagamentoBoleto().getPagamentosDebito().stream()
                .filter(pd -> pd.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito()
                        .getTipoSituacaoParcela().isBaixavel())
                .toList();

        // The exact complement of the previous filter, so every row lands in one of the two lists.
        var pagamentosComParcelasBaixadas = pagamentoSalvo.getPagamentoBoleto().getPagamentosDebito().stream()
                .filter(pd -> !pd.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito()
                        .getTipoSituacaoParcela().isBaixavel())
                .toList();

        // createPagamento copies valorPagoAMaior onto the payment only when it is positive. Here
        // that amount is spread over the already-settled rows, which then back the credit.
        pagamentoDebitoService.atualizaValorAMaior(pagamentosComParcelasBaixadas, pagamentoSalvo.getValorPagoAMaior());
        pagarParcelas(pagamentosComParcelasEmAberto);

        // The credit has origin BOLETO_COM_PARCELA_JA_BAIXADA and is built only from the
        // already-settled rows.
        var credito = creditoService.novoCredito(
                baixaAutomaticaDetalhe.getPagamento(),
                pagamentosComParcelasBaixadas,
                OrigemCredito.BOLETO_COM_PARCELA_JA_BAIXADA
        );

        baixaAutomaticaDetalhe.setPagamentoCredito(credito);
        baixaAutomaticaDetalhe.setCreditoConcedido(TRUE);

        var tipoMensagem = tipoMensagemService.findTipoMensagem(CREDITO_LANCADO);
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        // The earlier message follows the credit text: credit text, then a period, then the
        // previous message, or nothing after the period when there was none.
        var mensagemAnterior = Optional.ofNullable(baixaAutomaticaDetalhe.getMensagem()).orElse(StringUtils.EMPTY);
        baixaAutomaticaDetalhe.setMensagem(String.format(CREDITO_LANCADO.getDescricao(), credito.getId()).
                concat(PONTO_FINAL).
                concat(mensagemAnterior));
        baixaAutomaticaDetalhe.setSituacao(CREDITO_CONTRIBUINTE);

        generateObservacoesBaixaAutomatica(baixaAutomaticaDetalhe);
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Manual settlement with no user given; getUsuarioPagamento then falls back to the system
     * user.
     */
    public Pagamento geraPagamentoBaixaManual(PagamentoLote pagamentoLote, Bloqueto boleto, Boolean calcularAcrescimos, Long sequenciaLote) {
        return geraPagamentoBaixaGenerico(pagamentoLote, boleto, calcularAcrescimos, null, sequenciaLote);
    }

    /**
     * When calcularAcrescimos is TRUE, the boleto's additions are recalculated for the lot's
     * movement date before the payment is built; null or FALSE skips the recalculation.
     */
    public Pagamento geraPagamentoBaixaGenerico(PagamentoLote pagamentoLote, Bloqueto boleto, Boolean calcularAcrescimos,
            String usuario, Long sequenciaLote) {
        if (TRUE.equals(calcularAcrescimos)) {
            bloquetoService.calcularAcrescimos(boleto, pagamentoLote.getDataMovimento(), empty());
        }
        var pagamentoSalvo = createPagamentoBaixaManual(pagamentoLote, boleto, usuario, sequenciaLote);
        var pagamentoBoleto = pagamentoSalvo.getPagamentoBoleto();
        pagarParcelas(pagamentoBoleto.getPagamentosDebito());
        pagamentoBoleto.getBoleto().setPago(TRUE);
        return salvarPagamentoBaixado(pagamentoSalvo);
    }

    /**
     * Builds and saves the payment for an automatic detail. Entity and exercise come from the
     * detail's id, the payment number is not set here, and the lot sequence is the detail's
     * sequenciaArquivo.
     */
    private Pagamento createPagamento(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        var pagamentoLote = baixaAutomaticaDetalhe.getPagamentoLote();
        var pagamentoId = new PagamentoId();
        pagamentoId.setEntidade(baixaAutomaticaDetalhe.getId().getEntidade());
        pagamentoId.setExercicioPagamento(baixaAutomaticaDetalhe.getId().getExercicio());

        var pagamento = new Pagamento();
        pagamento.setId(pagamentoId);
        pagamento.setLote(pagamentoLote);
        pagamento.setSequenciaLote(baixaAutomaticaDetalhe.getId().getSequenciaArquivo());
        pagamento.setContaBancaria(pagamentoLote.getContaBancaria());
        pagamento.setBanco(pagamentoLote.getBanco());
        // With CONTABILIZA_REGIME_DATA_PAGAMENTO TRUE the movement date is the payment date; with
        // null or FALSE it is the lot's movement date.
        pagamento.setDataMovimento(TRUE.equals(parametroGeralService.getParamValueAsBoolean(CONTABILIZA_REGIME_DATA_PAGAMENTO))
                ? baixaAutomaticaDetalhe.getDataPagamento() : pagamentoLote.getDataMovimento());
        pagamento.setDataPagamento(baixaAutomaticaDetalhe.getDataPagamento());
        pagamento.setDataCredito(baixaAutomaticaDetalhe.getDataCredito());
        pagamento.setDataBaixa(now());
        pagamento.setValorPago(baixaAutomaticaDetalhe.getValorPago());
        pagamento.setUsuario(UsuarioUtils.getUsuarioAise());

        var pagamentoBoleto = new PagamentoBoleto();
        pagamentoBoleto.setBoleto(baixaAutomaticaDetalhe.getBoleto());
        pagamentoBoleto.setPagamento(pagamento);
        pagamentoBoleto.setMotivoDeducao(baixaAutomaticaDetalhe.getBoleto().getMotivoDeducao());
        pagamento.setPagamentoBoleto(pagamentoBoleto);

        // Only a positive overpayment is copied; zero or negative leaves the field as the new
        // entity has it.
        if (baixaAutomaticaDetalhe.getValorPagoAMaior().compareTo(BigDecimal.ZERO) > 0) {
            pagamento.setValorPagoAMaior(baixaAutomaticaDetalhe.getValorPagoAMaior());
        }

        // Saved before the rows are built because each PagamentoDebito takes the saved
        // PagamentoBoleto's id. The rows are added to the saved entity's list, and every caller
        // saves the payment again afterwards.
        var pagamentoSalvo = pagamentoRepository.save(pagamento);

        var pagamentoBoletoSalvo = pagamentoSalvo.getPagamentoBoleto();
        pagamentoBoletoSalvo.getPagamentosDebito().addAll(
                baixaAutomaticaDetalhe.getBoleto().getDebitos().stream()
                        .map(boletoDebito -> PagamentoDebito.from(boletoDebito, pagamentoBoletoSalvo.getId()))
                        .collect(Collectors.toList())
        );

        return pagamentoSalvo;
    }

    /**
     * Groups the boleto's debits by parcel, so a parcel split over several tributes still gets one
     * observation. The same text is added to the parcel's debit once per parcel. Payment and
     * message are read once up front, so both must be set on the detail before this call.
     */
    public void generateObservacoesBaixaAutomatica(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        Pagamento pagamento = baixaAutomaticaDetalhe.getPagamento();
        String mensagem = baixaAutomaticaDetalhe.getMensagem();
        baixaAutomaticaDetalhe.getBoleto().getDebitos()
                .stream()
                .collect(Collectors.groupingBy(boletoDebito -> boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela()))
                .forEach((debitoParcela, boletoDebitos) -> {
                    String mensagemBaixaAutomatica = buildMensagemPagamentoBaixaAutomatica(debitoParcela.getId().getParcela(), pagamento, mensagem);
                    addDebitoParcelaObservacao(debitoParcela, mensagemBaixaAutomatica);
                    addDebitoObservacao(debitoParcela, mensagemBaixaAutomatica);
                });
    }

    private void addDebitoParcelaObservacao(DebitoParcela debitoParcela, String mensagemBaixaAutomatica){
        DebitoParcelaObservacao parcelaObservacao = DebitoParcelaObservacao.from(
                debitoParcela,
                mensagemBaixaAutomatica
        );
        debitoParcela.getObservacoes().add(parcelaObservacao);
    }

    private void addDebitoObservacao(DebitoParcela debitoParcela, String mensagemBaixaAutomatica){
        DebitoObservacao debitoObservacao = DebitoObservacao.from(
                debitoParcela.getDebito(),
                mensagemBaixaAutomatica
        );
        debitoParcela.getDebito().getObservacoes().add(debitoObservacao);
    }

    /**
     * For parcel 3, sequence 12, lot 5 of exercise 9 and message X, this yields "Pagamento
     * realizado pela Baixa Automática, Parcela 3, Sequência 12 do Lote 5/9. X".
     */
    private String buildMensagemPagamentoBaixaAutomatica(Long numeroParcela, Pagamento pagamento, String mensagemBaixaAutomatica) {
        return String.format("Pagamento realizado pela Baixa Automática, Parcela %d, Sequência %d do Lote %d/%d. %s",
                numeroParcela,
                pagamento.getSequenciaLote(),
                pagamento.getLote().getId().getLote(),
                pagamento.getLote().getId().getExercicio(),
                mensagemBaixaAutomatica
        );
    }

    /**
     * Manual counterpart of createPagamento. The key comes from the boleto's entity and exercise,
     * and both movement and payment dates are the lot's movement date. The paid value is the whole
     * boleto value, and the sequence and user come from the caller.
     */
    private Pagamento createPagamentoBaixaManual(PagamentoLote pagamentoLote, Bloqueto boleto, String usuario, Long sequenciaLote) {
        var pagamentoId = new PagamentoId();
        pagamentoId.setEntidade(boleto.getEntidade());
        pagamentoId.setExercicioPagamento(boleto.getExercicioBloqueto());

        var pagamento = new Pagamento();
        pagamento.setId(pagamentoId);
        pagamento.setLote(pagamentoLote);
        pagamento.setContaBancaria(pagamentoLote.getContaBancaria());
        pagamento.setBanco(pagamentoLote.getBanco());
        pagamento.setDataMovimento(pagamentoLote.getDataMovimento());
        pagamento.setDataPagamento(pagamentoLote.getDataMovimento());
        pagamento.setDataCredito(pagamentoLote.getDataCredito());
        pagamento.setDataBaixa(now());
        pagamento.setValorPago(boleto.getValorBloqueto());
        pagamento.setUsuario(getUsuarioPagamento(usuario));
        pagamento.setSequenciaLote(sequenciaLote);

        var pagamentoBoleto = new PagamentoBoleto();
        pagamentoBoleto.setBoleto(boleto);
        pagamentoBoleto.setPagamento(pagamento);
        pagamentoBoleto.setMotivoDeducao(boleto.getMotivoDeducao());
        pagamento.setPagamentoBoleto(pagamentoBoleto);

        var pagamentoSalvo = pagamentoRepository.save(pagamento);

        var pagamentoBoletoSalvo = pagamentoSalvo.getPagamentoBoleto();
        pagamentoBoletoSalvo.getPagamentosDebito().addAll(
                boleto.getDebitos().stream()
                        .map(boletoDebito -> PagamentoDebito.from(boletoDebito, pagamentoBoletoSalvo.getId()))
                        .collect(Collectors.toList())
        );

        return pagamentoSalvo;
    }

    /**
     * Only null falls back to the system user; an empty or blank name is returned as given.
     */
    public String getUsuarioPagamento(String usuario) {
        if (isNull(usuario)) {
            return UsuarioUtils.getUsuarioAise();
        }

        return usuario;
    }

    /**
     * Several rows can point to the same parcel, one per tribute, so distinct pays each parcel
     * once; it relies on DebitoParcela equality.
     */
    private void pagarParcelas(List<PagamentoDebito> pagamentoDebitos) {
        pagamentoDebitos.stream()
                .map(pagamentoDebito -> pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela())
                .distinct()
                .forEach(debitoParcelaService::pagarParcela);
    }

    /**
     * Pays in full through geraPagamento first, then spreads the detail's discount over the rows.
     * It replaces the motivo de dedução taken from the boleto with the detail's before saving
     * again.
     */
    private BaixaAutomaticaDetalhe geraPagamentoComDesconto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        var pagamento = geraPagamento(baixaAutomaticaDetalhe);

        var pagamentoBoleto = pagamento.getPagamentoBoleto();
        pagamentoDebitoService.aplicaDescontosNaBaixa(pagamentoBoleto.getPagamentosDebito(),
                baixaAutomaticaDetalhe.getValorDesconto());

        pagamentoBoleto.setMotivoDeducao(baixaAutomaticaDetalhe.getMotivoDeducao());
        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamento));

        var tipoMensagem = tipoMensagemService.findTipoMensagem(PAGO_COM_DESCONTO_CONCEDIDO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoComDesconto(
                baixaAutomaticaDetalhe.getBoleto(),
                baixaAutomaticaDetalhe.getPagamento()
        );
        generateObservacoesBaixaAutomatica(baixaAutomaticaDetalhe);

        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Pays in full, then adds the detail's valorPagoAMaior onto the rows and the payment. The
     * credit step runs afterwards in geraPagamentoAMaiorCredito, on the detail saved here.
     */
    private BaixaAutomaticaDetalhe geraPagamentoAMaior(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        var pagamento = geraPagamento(baixaAutomaticaDetalhe);
        var pagamentoBoleto = pagamento.getPagamentoBoleto();

        var valorPagoAMaior = baixaAutomaticaDetalhe.getValorPagoAMaior();
        pagamentoDebitoService.atualizaValorAMaior(pagamentoBoleto.getPagamentosDebito(), valorPagoAMaior);
        pagamento.setValorPagoAMaior(valorPagoAMaior);

        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamento));

        var tipoMensagem = tipoMensagemService.findTipoMensagem(PAGO_COM_SUCESSO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoComSucesso(
                baixaAutomaticaDetalhe.getBoleto(),
                baixaAutomaticaDetalhe.getPagamento()
        );
        generateObservacoesBaixaAutomatica(baixaAutomaticaDetalhe);

        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Only a detail already flagged credit-granted gets a PAGO_MAIOR credit; otherwise the
     * overpayment just stays recorded on the payment.
     */
    private BaixaAutomaticaDetalhe geraPagamentoAMaiorCredito(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        if (!TRUE.equals(baixaAutomaticaDetalhe.getCreditoConcedido())) {
            return baixaAutomaticaDetalhe;
        }

        return geraCreditoPagamentoAMaior(baixaAutomaticaDetalhe, OrigemCredito.PAGO_MAIOR);
    }

    /**
     * Short payment without credit: the rows are reduced to the paid value and the payment is
     * flagged. No parcel is paid, no observation is written, and the boleto is not marked paid.
     */
    private BaixaAutomaticaDetalhe geraPagamentoAMenor(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        var pagamento = createPagamento(baixaAutomaticaDetalhe);
        var pagamentoBoleto = pagamento.getPagamentoBoleto();

        pagamentoDebitoService.atualizaValorAMenor(pagamentoBoleto.getPagamentosDebito(),
                baixaAutomaticaDetalhe.getValorPago());
        pagamento.setPagoAMenor(TRUE);
        // This save is the only one for the adjusted rows in this path, since it does not go
        // through salvarPagamentoBaixado.
        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamento));

        var tipoMensagem = tipoMensagemService.findTipoMensagem(PAGO_COM_SUCESSO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagemPagoAMenor(baixaAutomaticaDetalhe.getBoleto(), baixaAutomaticaDetalhe.getPagamento());

        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Same reduction as geraPagamentoAMenor, then a PAGO_MENOR credit is launched on the saved
     * payment and the credit text is put before the earlier message. Parcels are not paid here
     * either.
     */
    private BaixaAutomaticaDetalhe geraPagamentoAMenorComCredito(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        var pagamentoSalvo = createPagamento(baixaAutomaticaDetalhe);
        pagamentoDebitoService.atualizaValorAMenor(pagamentoSalvo.getPagamentoBoleto().getPagamentosDebito(),
                baixaAutomaticaDetalhe.getValorPago());
        pagamentoSalvo.setPagoAMenor(TRUE);

        baixaAutomaticaDetalhe.setPagamento(pagamentoRepository.save(pagamentoSalvo));

        var credito = creditoService.novoCredito(
                baixaAutomaticaDetalhe.getPagamento(),
                OrigemCredito.PAGO_MENOR
        );

        baixaAutomaticaDetalhe.setPagamentoCredito(credito);
        baixaAutomaticaDetalhe.setCreditoConcedido(TRUE);

        var tipoMensagem = tipoMensagemService.findTipoMensagem(CREDITO_LANCADO);
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        var mensagemAnterior = Optional.ofNullable(baixaAutomaticaDetalhe.getMensagem()).orElse(EMPTY);
        baixaAutomaticaDetalhe.setMensagem(String.format(CREDITO_LANCADO.getDescricao(), credito.getId())
                .concat(PONTO_FINAL)
                .concat(mensagemAnterior));
        baixaAutomaticaDetalhe.setSituacao(CREDITO_CONTRIBUINTE);

        generateObservacoesBaixaAutomatica(baixaAutomaticaDetalhe);
        return baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    }

    /**
     * Returns null when no debit of the boleto is paid, leaving the detail untouched; otherwise it
     * mutates the detail in place and returns it. The caller in this class ignores the return
     * value and relies on the mutation.
     */
    @Nullable
    public BaixaAutomaticaDetalhe verifyPagoEmDuplicidadeAndChangeSituacao(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        var boletoDebitos = boletoDebitoRepository.findBoletoDebito(baixaAutomaticaDetalhe.getBoleto().getId());

        // Both this check and the filter below test isPagoSemConsiderarPix on each debit's parcel
        // situation, so they select the same debits.
        var possuiDebitosPagos = boletoDebitos.stream()
                .anyMatch(b -> b.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito()
                        .isPagoSemConsiderarPix());

        if (!possuiDebitosPagos) return null;

        var boletoDebitosPagos = getDebitosPagosEmDuplicidadeByBoleto(boletoDebitos);

        var tipoMensagem = tipoMensagemService.findTipoMensagem(BOLETO_PAGO_DUPLICIDADE);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);

        // Example: duplicate debits with principal 40 and 60 put 100 into the message. This sums
        // valorPrincipal, while the credit availability below uses the boleto's open total.
        var valorTotalDosDebitosPagos = boletoDebitosPagos.stream()
                .map(BoletoDebito::getValorPrincipal)
                .reduce(ZERO, BigDecimal::add);
        baixaAutomaticaDetalhe.setMensagemDebitosPagosEmDuplicidade(valorTotalDosDebitosPagos);

        // Paid value minus the boleto's open-debit total: paid 150 with 100 still open leaves 50.
        // A negative result is stored as it is.
        var valorDisponivelParaCredito = baixaAutomaticaDetalhe.getValorPago()
                .subtract(baixaAutomaticaDetalhe.getBoleto().somarValorTotalDebitosAbertosBoleto());
        baixaAutomaticaDetalhe.setValorDisponivelParaCredito(valorDisponivelParaCredito);

        return baixaAutomaticaDetalhe;
    }

    private List<BoletoDebito> getDebitosPagosEmDuplicidadeByBoleto(List<BoletoDebito> boletoDebitos) {
        return boletoDebitos.stream()
                .filter(b -> b.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito()
                        .isPagoSemConsiderarPix())
                .toList();
    }

    /**
     * REQUIRES_NEW gives each detail its own transaction, so a failure rolls back only that
     * detail's work. The call to the two-argument overload goes through this, not the Spring
     * proxy, so this method's own annotation is the one that starts the transaction.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public BaixaAutomaticaDetalhe geraPagamentoBaixaAutomatica(BaixaAutomaticaDetalheId id) {
        return geraPagamentoBaixaAutomatica(id, null);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public BaixaAutomaticaDetalhe geraPagamentoBaixaAutomatica(BaixaAutomaticaDetalheId id, ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos) {
        // Prefix compared with the detail's nosso número to decide whether the integration service
        // generates debit and boleto.
        final String NOSSO_NUMERO_FINTEL = "4444";
        var baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.findOne(id);

        baixaAutomaticaDetalhe.verificaCodigoDebitoAutomaticoInconsistente();

        // Read before the duplicate check. The three excluded types already describe a duplicate
        // or credit case, so such details are not checked again.
        var tipoMensagemAtual = fromValue(baixaAutomaticaDetalhe.getTipoMensagem().getId());

        if (nonNull(baixaAutomaticaDetalhe.getBoleto())
                && !BOLETO_PAGO_DUPLICIDADE.equals(tipoMensagemAtual)
                && !CREDITO_LANCADO.equals(tipoMensagemAtual)
                && !BOLETO_COM_PARCELA_JA_BAIXADA.equals(tipoMensagemAtual)
        ) {
            // May switch the detail's message type to BOLETO_PAGO_DUPLICIDADE; the switch below
            // reads the type afresh, so this change picks the duplicate handler.
            verifyPagoEmDuplicidadeAndChangeSituacao(baixaAutomaticaDetalhe);
        }


        // Each of these blocks lets a type-specific service create debit and boleto on the detail
        // and then saves it, reassigning the variable so later steps use the saved instance. The
        // super simples case runs only when no boleto is linked yet.
        if (TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())
                && isNull(baixaAutomaticaDetalhe.getBoleto())) {
            processaPagamentoLoteSuperSimplesService.gerarDebitoEBoleto(baixaAutomaticaDetalhe);
            baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        }

        if (TipoArquivoRetornoPagamento.SIAFI.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())) {
            processaPagamentoLoteSiafiService.gerarDebitoEBoleto(baixaAutomaticaDetalhe);
            baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        }

        // Super simples lots are never passed to the integration or laudo services, even after the
        // block above gave them a boleto.
        if (!TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())
                && getIntegradoFintel()
                && baixaAutomaticaDetalhe.getNossoNumero().startsWith(NOSSO_NUMERO_FINTEL)
        ) {
            var fetchBoletoFintel = FetchBoletoFintelResourcesDTO.from(baixaAutomaticaDetalhe);
            var response = integracaoFintelService.processar().gerarDebitoEBoleto(fetchBoletoFintel);
            baixaAutomaticaDetalhe.setResponseProcessamentoFintel(response);
            baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        }

        if (!TipoArquivoRetornoPagamento.SUPER_SIMPLES.equals(baixaAutomaticaDetalhe.getPagamentoLote().getTipoArquivo())
                && laudoMaringaService.isIntegradoLaudo()
                && laudoMaringaService.isNossoNumeroLaudo(baixaAutomaticaDetalhe.getNossoNumero())) {
            processaPagamentoLoteLaudoService.gerarDebitoEBoleto(baixaAutomaticaDetalhe);
            baixaAutomaticaDetalhe = baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
        }

        // Runs for every detail once the boleto is known, so honorário generation and the
        // additions recalculation both happen before any payment is built.
        gerarHonorarioBloquetoService.gerarDebitoAndBoletoDebitoHonorarioByBoleto(baixaAutomaticaDetalhe.getBoleto());

        // Additions are computed for the detail's payment date. parametrosAcrescimos is null when
        // the one-argument overload is used, and ofNullable turns that into an empty Optional.
        bloquetoService.calcularAcrescimos(baixaAutomaticaDetalhe.getBoleto(), baixaAutomaticaDetalhe.getDataPagamento(), ofNullable(parametrosAcrescimos));

        var idTipoMensagem = baixaAutomaticaDetalhe.getTipoMensagem().getId();

        // Dispatches on the current message type, which the duplicate check above may have
        // changed. The over-paid types run payment and then the optional credit, and the duplicate
        // type runs payment and then the credit decision. BOLETO_PAGO_A_MENOR is accepted only
        // with credit granted, and any other type is rejected.
        return switch (fromValue(idTipoMensagem)) {
            case DESCONTO_CONCEDIDO, DESCONTO_CONCEDIDO_AUTOMATICO -> geraPagamentoComDesconto(baixaAutomaticaDetalhe);
            case BOLETO_VALIDADO_PAGO_A_MAIOR, BOLETO_PAGO_A_MAIOR ->
                    geraPagamentoAMaiorCredito(geraPagamentoAMaior(baixaAutomaticaDetalhe));
            case AUTORIZADO_PAGO_A_MENOR -> geraPagamentoAMenor(baixaAutomaticaDetalhe);
            case BOLETO_PAGO_DUPLICIDADE ->
                    geraPagamentoDuplicadoCredito(geraPagamentoComDebitosPagosEmDuplicidade(baixaAutomaticaDetalhe));
            case BOLETO_COM_PARCELA_JA_BAIXADA -> geraPagamentoCreditoSemPagarParcelas(baixaAutomaticaDetalhe);
            case BOLETO_PAGO_A_MENOR -> {
                if (!TRUE.equals(baixaAutomaticaDetalhe.getCreditoConcedido())) {
                    throw new EloValidationException("Situação inválida para baixa.");
                }
                yield geraPagamentoAMenorComCredito(baixaAutomaticaDetalhe);
            }
            case BOLETO_VALIDADO -> geraPagamentoNormal(baixaAutomaticaDetalhe);
            default -> throw new EloValidationException("Situação inválida para baixa.");
        };
    }

    /**
     * Both lookups pass the three parts of the payment's composite key separately.
     */
    public List<DebitoIdDTO> findIdDebitoItbiListByPagamento(Pagamento pagamento) {
        return pagamentoRepository.findIdDebitoItbiListByPagamento(pagamento.getId().getEntidade(),
                pagamento.getId().getExercicioPagamento(), pagamento.getId().getPagamento());
    }

    public List<Long> findIdDebitoNaoConstituidoByPagamento(Pagamento pagamento) {
        return pagamentoRepository.findIdDebitoNaoConstituidoByPagamento(pagamento.getId().getEntidade(),
                pagamento.getId().getExercicioPagamento(), pagamento.getId().getPagamento());
    }

    /**
     * Each debit of the payment not yet constituted is loaded, marked constituted with the
     * payment's movement date as its contabilização date, and saved on its own.
     */
    public void constituirDebitosDoPagamento(Pagamento pagamento) {
        findIdDebitoNaoConstituidoByPagamento(pagamento).stream()
                .map(debitoService::findOne)
                .forEach(debito -> {
                    debito.setConstituido(TRUE);
                    debito.setDataContabilizacao(pagamento.getDataMovimento());
                    debitoService.save(debito);
                });
    }

    public List<Pagamento> buscarPagamentosPorPagamentoLoteId(PagamentoLoteId pagamentoLoteId) {
        return pagamentoRepository.findByLoteId(pagamentoLoteId);
    }

    /**
     * Unlike findPagamentoById, an unknown id gives null here instead of an exception.
     */
    public PagamentoARestituirDTO findPagamentoParaRestituir(PagamentoId id) {
        var pagamento  = findById(id);
        return pagamento.map(PagamentoARestituirDTO::from).orElse(null);
    }

    private boolean getIntegradoFintel() {
        return integracaoFintelService.isIntegradoFintel();
    }

    public Page<Pagamento> findPagamentosParaEstorno(String search, Pageable page) {
        return pagamentoRepository.findPagamentosParaEstorno(search, page);
    }

    /**
     * Entities for which isEntidadeParana is true always generate credit; all others follow the
     * PAGAMENTO_DUPLICADO_GERA_CREDITO parameter.
     */
    private boolean getGeraCredito(Long idEntidade) {
        if (entidadeServiceImpl.isEntidadeParana(idEntidade)) {
            return true;
        }

        return parametroGeralService.getParamValueAsBoolean(PAGAMENTO_DUPLICADO_GERA_CREDITO);
    }
}
