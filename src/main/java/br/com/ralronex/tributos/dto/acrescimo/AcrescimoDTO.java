/*
 * Holds the inputs and the results of an accrual calculation (base value, correction, fine,
 * interest, fees and discounts) for one tribute of a debt, and turns many different source objects
 * into that one shape. Each static of overload reads the dates, correction form, legal situation,
 * tribute and base value from its source, through either the nested Builder or the setters, and
 * attaches a DividaDTO that identifies the debt. The component amounts are either preset by a
 * factory or left at zero to be set later, and getValorDesconto and getValorTotal derive the
 * totals from them and store them on every read. The two getDataBase methods pick the start date
 * for index lookups from the installment state.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import static br.com.ralronex.tributos.domain.acrescimo.TipoJuros.UNICO_NA_PARCELA;
import static br.com.ralronex.tributos.domain.SituacaoLegal.DIVIDA_ATIVA;
import static br.com.ralronex.tributos.domain.SituacaoLegal.fromValue;
import static br.com.ralronex.tributos.util.DateUtils.menorData;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;
import static lombok.AccessLevel.PRIVATE;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebito;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.RastreamentoDebitoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoAiseDTO;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Classe base para retorno das classes utilizadas para o calculo de acrescimos. Deve ser usada como base no retorno do calculo de multa, juros,
 * correcao, etc.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class AcrescimoDTO {

    /**
     * Base amount, added first in getValorTotal. Factories fill it from the source's value, its
     * principal or, for refunds, the refunded value.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorOriginal = BigDecimal.ZERO;

    /**
     * The correction, fine, interest and fee amounts below are all added in getValorTotal. Only
     * the DebitoConstituidoItemDTO and DebitoExtratoAiseDTO factories preset any of them; all
     * others leave them at zero.
     */
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorHonorario = BigDecimal.ZERO;

    /**
     * Five discount parts that getValorDesconto sums, for example 10 + 2 + 1 + 0.5 + 0 gives 13.5.
     * Only valorDescontoPrincipal is filled by a factory, from the AISE extract's discount.
     */
    private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;
    private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDescontoMulta = BigDecimal.ZERO;
    private BigDecimal valorDescontoJuros = BigDecimal.ZERO;
    private BigDecimal valorDescontoJurosFinan = BigDecimal.ZERO;
    /**
     * Derived: getValorDesconto and getValorTotal overwrite these two fields on each read, so a
     * value passed to their setters does not survive the next read.
     */
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorTotal = BigDecimal.ZERO;

    /**
     * Installment discounts. They are not part of getValorDesconto. Only the
     * CalculaAcrescimoBaseDTO and DebitoExtratoAiseDTO factories fill them, and both map null to
     * zero.
     */
    private BigDecimal descontoParcelamento = BigDecimal.ZERO;
    private BigDecimal descontoMultaParcelamento = BigDecimal.ZERO;
    private BigDecimal descontoJurosParcelamento = BigDecimal.ZERO;
    private BigDecimal descontoJurosFinanParcelamento = BigDecimal.ZERO;

    /**
     * Set only by the CalculaAcrescimoBaseDTO factory. Every other factory keeps FALSE.
     */
    private Boolean valorParaPagamento = FALSE;

    private Long entidade;
    private Long exercicio;
    private LocalDate dataReferencia;
    private LocalDate dataLancamento;
    private LocalDate dataVencimento;
    /**
     * Read by both getDataBase methods when the debt is parcelado.
     */
    private LocalDate dataPrimeiraParcela;
    /**
     * No factory here sets this field. When parcelado is not TRUE,
     * getDataBaseIndiceMensalIncompleto returns it, so it stays null unless set through its
     * setter.
     */
    private LocalDate dataVencimentoOriginal;
    /**
     * Filled only through the builder's dataVencimentoBoleto method or the setter. No factory in
     * this class calls either.
     */
    private LocalDate dataVencimentoBoleto;
    private LocalDate dataCorrecaoIgpm;
    private LocalDate dataCorrecaoParcela;
    private LocalDate dataDividaAtiva;

    private Boolean aplicaDescontoCotaUnica;

    private DividaDTO divida;

    private String tributo;
    private String classificacaoTributo;
    private Long classificacaoTipoTributo;

    private Long formaPagamento;
    private Long formaCorrecao;
    private SituacaoLegal situacaoLegal;

    /**
     * The getDataBase methods test this with TRUE.equals, so null behaves like false there.
     */
    private Boolean parcelado;

    /**
     * TRUE is kept only by the setter-based factories (CalculaAcrescimoBaseDTO and
     * DebitoExtratoAiseDTO). Builder.build always copies its own value, which is null unless
     * calculaValorDesconto was called, so builder-made instances that skip that call hold null
     * here.
     */
    private Boolean calculaValorDesconto = TRUE;

    private Boolean ignorarIndiceCorrecaoNaoLocalizado = FALSE;

    /**
     * Filled only by the RastreamentoDebitoDTO and DevolucaoCreditoDebito factories, and used to
     * tie a result back to its DebitoParcelaTributo.
     */
    private Long idDebitoParcelaTributo;

    /**
     * Filled only by the DebitoExtratoAiseDTO factory.
     */
    private TipoSituacaoParcela tipoSituacaoParcela;

    /**
     * Same mapping as the DebitoParcelaTributo factory below, reached one level deeper through
     * loteCdaItemDetalhe.getParcelaTributo(). Entidade and dataReferencia stay null, and the
     * debt's getFormaCorrecao() must be non-null because its id is read directly.
     */
    public static AcrescimoDTO of(final LoteCdaItemDetalhe loteCdaItemDetalhe, final Long formaPagamentoPadrao) {
        // The || unboxes getParcelado and getReparcelado, so both must be non-null. The result is
        // TRUE when either flag is set.
        return AcrescimoDTO.builder()
                .exercicio(loteCdaItemDetalhe.getParcelaTributo().getExercicio())
                .dataLancamento(loteCdaItemDetalhe.getParcelaTributo()
                        .getDebitoParcela()
                        .getDebito()
                        .getDataLancamento())
                .dataPrimeiraParcela(loteCdaItemDetalhe.getParcelaTributo()
                        .getDebitoParcela()
                        .getDebito()
                        .getDataPrimeiraParcela())
                .dataVencimento(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDataVencimento())
                .dataCorrecaoIgpm(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDebito().getDataCorrecaoIgpm())
                .dataCorrecaoParcela(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDataCorrecao())
                .dataDividaAtiva(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDataDividaAtiva())
                .formaCorrecao(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDebito().getFormaCorrecao().getId())
                .parcelado(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDebito().getParcelado()
                        || loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDebito().getReparcelado())
                .situacaoLegal(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getSituacaoLegal())
                .tributo(loteCdaItemDetalhe.getParcelaTributo().getTributo())
                .valor(loteCdaItemDetalhe.getParcelaTributo().getValor())
                .formaPagamento(formaPagamentoPadrao)
                .divida(DividaDTO.of(loteCdaItemDetalhe.getParcelaTributo().getDebitoParcela().getDebito().getDivida()))
                .build();
    }

    /**
     * Walks parcelaTributo to debitoParcela to debito: the due date, correction date, active-debt
     * date and legal situation come from the installment, and the launch date, first-installment
     * date, correction form and debt come from the debt. Entidade and dataReferencia are left
     * null.
     */
    public static AcrescimoDTO of(final DebitoParcelaTributo debitoParcelaTributo, final Long formaPagamentoPadrao) {
        // Both parcelado flags are unboxed by ||, so a null flag on the debt throws here. The
        // debt's getFormaCorrecao() must also be non-null.
        return AcrescimoDTO.builder()
                .exercicio(debitoParcelaTributo.getExercicio())
                .dataLancamento(debitoParcelaTributo.getDebitoParcela().getDebito().getDataLancamento())
                .dataPrimeiraParcela(debitoParcelaTributo.getDebitoParcela().getDebito().getDataPrimeiraParcela())
                .dataVencimento(debitoParcelaTributo.getDebitoParcela().getDataVencimento())
                .dataCorrecaoIgpm(debitoParcelaTributo.getDebitoParcela().getDebito().getDataCorrecaoIgpm())
                .dataCorrecaoParcela(debitoParcelaTributo.getDebitoParcela().getDataCorrecao())
                .dataDividaAtiva(debitoParcelaTributo.getDebitoParcela().getDataDividaAtiva())
                .formaCorrecao(debitoParcelaTributo.getDebitoParcela().getDebito().getFormaCorrecao().getId())
                .parcelado(debitoParcelaTributo.getDebitoParcela().getDebito().getParcelado()
                        || debitoParcelaTributo.getDebitoParcela().getDebito().getReparcelado())
                .situacaoLegal(debitoParcelaTributo.getDebitoParcela().getSituacaoLegal())
                .tributo(debitoParcelaTributo.getTributo())
                .valor(debitoParcelaTributo.getValor())
                .formaPagamento(formaPagamentoPadrao)
                .divida(DividaDTO.of(debitoParcelaTributo.getDebitoParcela().getDebito().getDivida()))
                .build();
    }

    /**
     * Copies a flat CDA record field by field, including its own calculaValorDesconto and its
     * parcelado as given, and takes dataReferencia from the caller.
     */
    public static AcrescimoDTO of(final AcrescimoCdaDTO acrescimoCdaDTO,
            final Long formaPagamentoPadrao,
            final LocalDate dataReferencia) {

        // The DividaDTO is built from the record's entidade, exercicio and debt id instead of from
        // a Divida entity.
        final DividaDTO dividaDTO = new DividaDTO();
        dividaDTO.setEntidade(acrescimoCdaDTO.getEntidade());
        dividaDTO.setExercicio(acrescimoCdaDTO.getExercicio());
        dividaDTO.setDivida(acrescimoCdaDTO.getIdDivida());

        return AcrescimoDTO.builder()
                .entidade(acrescimoCdaDTO.getEntidade())
                .exercicio(acrescimoCdaDTO.getExercicio())
                .dataLancamento(acrescimoCdaDTO.getDataLancamento())
                .dataPrimeiraParcela(acrescimoCdaDTO.getDataPrimeiraParcela())
                .dataVencimento(acrescimoCdaDTO.getDataVencimento())
                .dataReferencia(dataReferencia)
                .dataCorrecaoIgpm(acrescimoCdaDTO.getDataCorrecaoIgpm())
                .dataCorrecaoParcela(acrescimoCdaDTO.getDataCorrecaoParcela())
                .dataDividaAtiva(acrescimoCdaDTO.getDataDividaAtiva())
                .formaCorrecao(acrescimoCdaDTO.getFormaCorrecao())
                .parcelado(acrescimoCdaDTO.getParcelado())
                .situacaoLegal(acrescimoCdaDTO.getSituacaoLegal())
                .tributo(acrescimoCdaDTO.getTributo())
                .valor(acrescimoCdaDTO.getValor())
                .formaPagamento(formaPagamentoPadrao)
                .divida(dividaDTO)
                .calculaValorDesconto(acrescimoCdaDTO.getCalculaValorDesconto())
                .build();

    }

    /**
     * Builds the input for one tribute of a manual debt. Dates come from the first installment,
     * parcelado is forced to FALSE, the legal situation to DIVIDA_ATIVA, and discount calculation
     * is off.
     */
    public static AcrescimoDTO of(final DebitoManualDTO debitoManualDTO,
            final DebitoManualTributoDTO debitoTributo,
            final Long formaPagamentoPadrao,
            final Long entidade) {

        final DividaDTO dividaDTO = new DividaDTO();
        dividaDTO.setEntidade(entidade);
        dividaDTO.setExercicio(debitoManualDTO.getExercicio());
        dividaDTO.setDivida(debitoManualDTO.getDivida());

        // If the installment list is empty, a fresh DebitoManualParcelaDTO stands in, so the due
        // date, first-installment date and correction date come from its getters instead of
        // throwing.
        final DebitoManualParcelaDTO debitoManualParcelaDTO = debitoManualDTO.getParcelas()
                .stream()
                .findFirst()
                .orElse(new DebitoManualParcelaDTO());

        // dataPrimeiraParcela and dataVencimento get the same due date, and dataReferencia reuses
        // the launch date, so accruals are computed as of the launch date.
        return AcrescimoDTO.builder()
                .entidade(entidade)
                .exercicio(debitoManualDTO.getExercicio())
                .dataLancamento(debitoManualDTO.getDataLancamento())
                .dataPrimeiraParcela(debitoManualParcelaDTO.getDataVencimento())
                .dataVencimento(debitoManualParcelaDTO.getDataVencimento())
                .dataCorrecaoParcela(debitoManualParcelaDTO.getDataCorrecao())
                .dataReferencia(debitoManualDTO.getDataLancamento())
                .formaCorrecao(debitoManualDTO.getFormaCorrecao())
                .parcelado(FALSE)
                .situacaoLegal(DIVIDA_ATIVA)
                .tributo(debitoTributo.getTributo())
                .valor(debitoTributo.getValorTributo())
                .formaPagamento(formaPagamentoPadrao)
                .divida(dividaDTO)
                .calculaValorDesconto(FALSE)
                .build();

    }

    /**
     * Input for writing a debt into the active-debt book: the legal situation is always
     * DIVIDA_ATIVA, whatever the source says, and the DividaDTO comes from the given Divida
     * entity.
     */
    public static AcrescimoDTO of(final GeraLivroDebitoParcelaTributoDTO livroParcelaTributoDTO,
            final Divida divida,
            final Long formaPagamentoPadrao) {
        // getParcelado and getReparcelado are unboxed by ||, so neither may be null.
        return AcrescimoDTO.builder()
                .entidade(livroParcelaTributoDTO.getEntidade())
                .exercicio(livroParcelaTributoDTO.getExercicio())
                .dataLancamento(livroParcelaTributoDTO.getDataLancamento())
                .dataPrimeiraParcela(livroParcelaTributoDTO.getDataPrimeiraParcela())
                .dataVencimento(livroParcelaTributoDTO.getDataVencimento())
                .dataCorrecaoIgpm(livroParcelaTributoDTO.getDataCorrecaoIgpm())
                .dataCorrecaoParcela(livroParcelaTributoDTO.getDataCorrecaoParcela())
                .dataDividaAtiva(livroParcelaTributoDTO.getDataDividaAtiva())
                .formaCorrecao(livroParcelaTributoDTO.getFormaCorrecao())
                .parcelado(livroParcelaTributoDTO.getParcelado() || livroParcelaTributoDTO.getReparcelado())
                .situacaoLegal(DIVIDA_ATIVA)
                .tributo(livroParcelaTributoDTO.getTributo())
                .valor(livroParcelaTributoDTO.getValor())
                .formaPagamento(formaPagamentoPadrao)
                .divida(DividaDTO.of(divida))
                .build();
    }

    /**
     * Only builder factory that presets interest, fine and correction from the source, so a later
     * getValorTotal already includes them. Discount calculation is off.
     */
    public static AcrescimoDTO of(final DebitoConstituidoItemDTO debitoConstituido,
            final Long formaPagamentoPadrao,
            final LocalDate dataReferencia) {

        // The debt key is built from the item's entidade, exercicio and debt id.
        final DividaDTO divida = new DividaDTO();
        divida.setEntidade(debitoConstituido.getEntidade());
        divida.setExercicio(debitoConstituido.getExercicio());
        divida.setDivida(debitoConstituido.getDivida());

        // getSituacaoLegal is read as a number, converted with intValue and resolved by
        // SituacaoLegal.fromValue, so it must be non-null. The two parcelado flags are unboxed by
        // || and must be non-null too.
        return AcrescimoDTO.builder()
                .valor(debitoConstituido.getValor())
                .valorJuros(debitoConstituido.getValorJuros())
                .valorMulta(debitoConstituido.getValorMulta())
                .valorCorrecao(debitoConstituido.getValorCorrecao())
                .entidade(debitoConstituido.getEntidade())
                .exercicio(debitoConstituido.getExercicio())
                .dataReferencia(dataReferencia)
                .dataLancamento(debitoConstituido.getDataLancamento())
                .dataVencimento(debitoConstituido.getDataVencimento())
                .dataPrimeiraParcela(debitoConstituido.getDataPrimeiraParcela())
                .dataCorrecaoIgpm(debitoConstituido.getDataCorrecaoIgpm())
                .dataCorrecaoParcela(debitoConstituido.getDataCorrecaoParcela())
                .dataDividaAtiva(debitoConstituido.getDataDividaAtiva())
                .divida(divida)
                .tributo(debitoConstituido.getTributo())
                .formaPagamento(formaPagamentoPadrao)
                .formaCorrecao(debitoConstituido.getFormaCorrecao())
                .situacaoLegal(SituacaoLegal.fromValue(debitoConstituido.getSituacaoLegal()
                        .intValue()))
                .parcelado(debitoConstituido.getParcelado() || debitoConstituido.getReparcelado())
                .calculaValorDesconto(FALSE)
                .build();

    }

    /**
     * Uses setters instead of the builder, so the fields not copied here keep their class
     * defaults: calculaValorDesconto stays TRUE and the accrual amounts stay zero. Only this
     * factory fills classificacaoTributo, classificacaoTipoTributo, aplicaDescontoCotaUnica,
     * valorParaPagamento and ignorarIndiceCorrecaoNaoLocalizado.
     */
    public static AcrescimoDTO of(final CalculaAcrescimoBaseDTO extratoDebitoDTO,
            final Long formaPagamento,
            final LocalDate dataReferencia,
            final Boolean valorParaPagamento) {

        final AcrescimoDTO acrescimoDTO = new AcrescimoDTO();

        // valor takes the source's principal, not a total.
        acrescimoDTO.setValor(extratoDebitoDTO.getValorPrincipal());
        acrescimoDTO.setEntidade(extratoDebitoDTO.getEntidade());
        acrescimoDTO.setExercicio(extratoDebitoDTO.getExercicio());
        acrescimoDTO.setDataReferencia(dataReferencia);
        acrescimoDTO.setDataLancamento(extratoDebitoDTO.getDataLancamento());
        acrescimoDTO.setDataVencimento(extratoDebitoDTO.getDataVencimento());
        acrescimoDTO.setDataPrimeiraParcela(extratoDebitoDTO.getDataPrimeiraParcela());
        acrescimoDTO.setDataCorrecaoIgpm(extratoDebitoDTO.getDataCorrecaoIgpm());
        acrescimoDTO.setDataCorrecaoParcela(extratoDebitoDTO.getDataCorrecaoParcela());
        acrescimoDTO.setDataDividaAtiva(extratoDebitoDTO.getDataDividaAtiva());
        acrescimoDTO.setAplicaDescontoCotaUnica(extratoDebitoDTO.getAplicaDescontoCotaUnica());
        // The four installment discounts default to zero when absent, so the later arithmetic
        // never sees null.
        acrescimoDTO.setDescontoParcelamento(ofNullable(extratoDebitoDTO.getDescontoParcelamento()).orElse(BigDecimal.ZERO));
        acrescimoDTO.setDescontoMultaParcelamento(ofNullable(extratoDebitoDTO.getDescontoMultaParcelamento()).orElse(BigDecimal.ZERO));
        acrescimoDTO.setDescontoJurosParcelamento(ofNullable(extratoDebitoDTO.getDescontoJurosParcelamento()).orElse(BigDecimal.ZERO));
        acrescimoDTO.setDescontoJurosFinanParcelamento(ofNullable(extratoDebitoDTO.getDescontoJurosFinanParcelamento()).orElse(BigDecimal.ZERO));
        acrescimoDTO.setValorParaPagamento(valorParaPagamento);

        // This DividaDTO carries only the debt id. Its entidade and exercicio stay null even
        // though the acrescimo itself has them.
        final DividaDTO dividaDTO = new DividaDTO();
        dividaDTO.setDivida(extratoDebitoDTO.getDivida());

        acrescimoDTO.setDivida(dividaDTO);
        acrescimoDTO.setTributo(extratoDebitoDTO.getTributo());
        acrescimoDTO.setClassificacaoTributo(extratoDebitoDTO.getClassificacaoTributo());
        acrescimoDTO.setClassificacaoTipoTributo(extratoDebitoDTO.getClassificacaoTipoTributo());
        acrescimoDTO.setFormaPagamento(formaPagamento);
        acrescimoDTO.setFormaCorrecao(extratoDebitoDTO.getFormaCorrecao());
        // The raw situation value is resolved through the statically imported
        // SituacaoLegal.fromValue.
        acrescimoDTO.setSituacaoLegal(fromValue(extratoDebitoDTO.getSituacaoLegal()));
        // Both parcelado flags are unboxed by ||, so neither may be null.
        acrescimoDTO.setParcelado(extratoDebitoDTO.getParcelado() || extratoDebitoDTO.getReparcelado());
        acrescimoDTO.setIgnorarIndiceCorrecaoNaoLocalizado(extratoDebitoDTO.getIgnorarIndiceCorrecaoNaoLocalizado());

        return acrescimoDTO;

    }

    public static AcrescimoDTO of(final DebitoGeracaoDividaAtivaAvulsaDTO debito,
            final Long formaPagamentoPadrao,
            final DividaDTO dividaDTO) {

        return builder().exercicio(debito.getExercicio())
                .dataLancamento(debito.getDataLancamento())
                .dataPrimeiraParcela(debito.getDataPrimeiraParcela())
                .dataCorrecaoIgpm(debito.getDataCorrecaoIgpm())
                .dataCorrecaoParcela(debito.getDataCorrecaoParcela())
                .dataDividaAtiva(debito.getDataDividaAtiva())
                .dataVencimento(debito.getDataVencimento())
                .formaCorrecao(debito.getFormaCorrecao())
                .parcelado(debito.getParcelado())
                .situacaoLegal(debito.getSituacaoLegal())
                .tributo(debito.getReceita())
                .valor(debito.getValor())
                .formaPagamento(formaPagamentoPadrao)
                .divida(dividaDTO)
                .build();

    }

    /**
     * Maps an AISE extract row with setters, so calculaValorDesconto keeps its TRUE default.
     * Integer ids are widened to Long and null stays null, while every money field defaults to
     * zero when absent.
     */
    public static AcrescimoDTO of(final DebitoExtratoAiseDTO debitoExtratoAise,
            final Long formaPagamentoPadrao,
            final LocalDate dataReferencia) {

        final AcrescimoDTO acrescimo = new AcrescimoDTO();

        // The map(Integer::longValue) then orElse(null) pattern widens the value without unboxing
        // a null.
        acrescimo.setEntidade(ofNullable(debitoExtratoAise.getEntidade()).map(Integer::longValue)
                .orElse(null));

        acrescimo.setExercicio(ofNullable(debitoExtratoAise.getExercicio()).map(Integer::longValue)
                .orElse(null));

        // Principal, interest, fine and correction come preset from the extract, so getValorTotal
        // sums them directly.
        acrescimo.setValor(ofNullable(debitoExtratoAise.getValorPrincipal()).orElse(BigDecimal.ZERO));

        acrescimo.setValorJuros(ofNullable(debitoExtratoAise.getValorJuros()).orElse(BigDecimal.ZERO));

        acrescimo.setValorMulta(ofNullable(debitoExtratoAise.getValorMulta()).orElse(BigDecimal.ZERO));

        acrescimo.setValorCorrecao(ofNullable(debitoExtratoAise.getValorCorrecao()).orElse(BigDecimal.ZERO));

        // The extract's single discount value goes into valorDescontoPrincipal, so
        // getValorDesconto returns it plus the other parts, which are zero here.
        acrescimo.setValorDescontoPrincipal(ofNullable(debitoExtratoAise.getValorDesconto()).orElse(BigDecimal.ZERO));

        acrescimo.setDescontoParcelamento(ofNullable(debitoExtratoAise.getDescontoParcelamento()).orElse(BigDecimal.ZERO));

        acrescimo.setDescontoMultaParcelamento(ofNullable(debitoExtratoAise.getDescontoMultaParcelamento()).orElse(BigDecimal.ZERO));

        acrescimo.setDescontoJurosParcelamento(ofNullable(debitoExtratoAise.getDescontoJurosParcelamento()).orElse(BigDecimal.ZERO));

        acrescimo.setDescontoJurosFinanParcelamento(ofNullable(debitoExtratoAise.getDescontoJurosFinanParcelamento()).orElse(BigDecimal.ZERO));

        acrescimo.setDataReferencia(dataReferencia);

        acrescimo.setDataLancamento(debitoExtratoAise.getDataLancamento());

        acrescimo.setDataVencimento(debitoExtratoAise.getDataVencimento());

        // The first-installment date is the earliest installment due date reported by the extract.
        acrescimo.setDataPrimeiraParcela(debitoExtratoAise.getMinDataVencimentoParcela());

        acrescimo.setDataCorrecaoIgpm(debitoExtratoAise.getDataCorrecaoIGPM());

        acrescimo.setDataCorrecaoParcela(debitoExtratoAise.getDataCorrecao());

        acrescimo.setFormaCorrecao(ofNullable(debitoExtratoAise.getFormaCorrecao()).map(Integer::longValue)
                .orElse(null));

        acrescimo.setFormaPagamento(formaPagamentoPadrao);

        // The legal situation and the installment situation are resolved through their fromValue
        // methods only when present. Otherwise they stay null.
        acrescimo.setSituacaoLegal(ofNullable(debitoExtratoAise.getSituacaoLegal()).map(SituacaoLegal::fromValue)
                .orElse(null));

        // The flags arrive as strings: only an exact "S" in either parcelado or reparcelado sets
        // TRUE, and null or any other value gives FALSE without an exception.
        acrescimo.setParcelado("S".equals(debitoExtratoAise.getParcelado()) || "S".equals(debitoExtratoAise.getReparcelado()));

        acrescimo.setTipoSituacaoParcela(ofNullable(debitoExtratoAise.getTipoSituacaoParcela()).map(TipoSituacaoParcela::fromValue)
                .orElse(null));

        acrescimo.setTributo(debitoExtratoAise.getReceita());

        // The debt key uses the extract's guiaRecolhimento as the debt id, with entidade and
        // exercicio widened the same way as above.
        final DividaDTO dividaDTO = new DividaDTO();
        dividaDTO.setEntidade(ofNullable(debitoExtratoAise.getEntidade()).map(Integer::longValue)
                .orElse(null));
        dividaDTO.setExercicio(ofNullable(debitoExtratoAise.getExercicio()).map(Integer::longValue)
                .orElse(null));
        dividaDTO.setDivida(debitoExtratoAise.getGuiaRecolhimento());

        acrescimo.setDivida(dividaDTO);

        return acrescimo;

    }

    /**
     * Fills idDebitoParcelaTributo (as does the DevolucaoCreditoDebito factory). Discount calculation is off, and tributo
     * is taken from receita.
     */
    public static AcrescimoDTO of(final RastreamentoDebitoDTO debito,
            final Long formaPagamentoPadrao,
            final LocalDate dataReferencia) {

        // The debt key is built from the record's flat fields. parcelado is then taken as given,
        // without the reparcelado check the other factories do.
        final DividaDTO dividaDTO = new DividaDTO();
        dividaDTO.setEntidade(debito.getEntidade());
        dividaDTO.setExercicio(debito.getExercicio());
        dividaDTO.setDivida(debito.getDivida());

        return AcrescimoDTO.builder()
                .entidade(debito.getEntidade())
                .exercicio(debito.getExercicio())
                .dataReferencia(dataReferencia)
                .dataLancamento(debito.getDataLancamento())
                .dataPrimeiraParcela(debito.getDataPrimeiraParcela())
                .dataCorrecaoIgpm(debito.getDataCorrecaoIgpm())
                .dataCorrecaoParcela(debito.getDataCorrecaoParcela())
                .dataDividaAtiva(debito.getDataDividaAtiva())
                .dataVencimento(debito.getDataVencimento())
                .formaCorrecao(debito.getFormaCorrecao())
                .parcelado(debito.getParcelado())
                .situacaoLegal(debito.getSituacaoLegal())
                .tributo(debito.getReceita())
                .valor(debito.getValor())
                .idDebitoParcelaTributo(debito.getIdDebitoParcelaTributo())
                .formaPagamento(formaPagamentoPadrao)
                .divida(dividaDTO)
                .calculaValorDesconto(FALSE)
                .build();

    }

    /**
     * Correction of a refunded debt share (devolução de crédito): the refunded value is corrected
     * from the payment date, or the installment due date when the payment is not known, up to
     * dataCorrecao with the given correction form. Carries idDebitoParcelaTributo so the result can
     * be matched back to the debt; discount calculation is off.
     */
    public static AcrescimoDTO of(final DevolucaoCreditoDebito devolucaoCreditoDebito,
            final LocalDate dataCorrecao,
            final Long formaPagamentoPadrao,
            final Long formaCorrecao) {

        final DebitoParcelaTributo parcelaTributo = devolucaoCreditoDebito.getDebitoParcelaTributo();
        // Each map step skips null: no boleto, a boleto without a payment or a payment without a
        // date all fall back to the installment's due date.
        final LocalDate dataPagamento = ofNullable(devolucaoCreditoDebito.getPagamentoBoleto())
                .map(PagamentoBoleto::getPagamento)
                .map(Pagamento::getDataPagamento)
                .orElse(parcelaTributo.getDebitoParcela().getDataVencimento());

        // One date becomes the launch date, the due date and the installment correction date, and
        // parcelado is FALSE with no first-installment date. So getDataBaseIndiceAcumulado returns
        // dataVencimento, and correction runs from that date to dataCorrecao.
        return AcrescimoDTO.builder()
                .entidade(parcelaTributo.getEntidade())
                .exercicio(parcelaTributo.getExercicio())
                .dataReferencia(dataCorrecao)
                .dataLancamento(dataPagamento)
                .dataVencimento(dataPagamento)
                .dataCorrecaoParcela(dataPagamento)
                .formaCorrecao(formaCorrecao)
                .parcelado(FALSE)
                .situacaoLegal(parcelaTributo.getDebitoParcela().getSituacaoLegal())
                .tributo(parcelaTributo.getTributo())
                .valor(devolucaoCreditoDebito.getValorDevolvido())
                .idDebitoParcelaTributo(parcelaTributo.getId())
                .formaPagamento(formaPagamentoPadrao)
                .divida(DividaDTO.of(parcelaTributo.getDebitoParcela().getDebito().getDivida()))
                .calculaValorDesconto(FALSE)
                .build();
    }

    /**
     * Sums the five discount parts, stores the sum in valorDesconto and returns it. Any null part
     * throws. Because Lombok's generated equals, hashCode and toString go through getters, they
     * trigger this recomputation as well.
     */
    public BigDecimal getValorDesconto() {
        this.valorDesconto = valorDescontoPrincipal
                .add(valorDescontoCorrecao)
                .add(valorDescontoMulta)
                .add(valorDescontoJuros)
                .add(valorDescontoJurosFinan);
        return valorDesconto;
    }

    /**
     * Adds correction, fine, interest and fees to valor, then subtracts getValorDesconto, which is
     * refreshed first. For example 100 + 5 + 2 + 1 + 0 − 3 gives 105, which is stored in
     * valorTotal and returned. A null component throws.
     */
    public BigDecimal getValorTotal() {
        this.valorTotal = valor
                .add(valorCorrecao)
                .add(valorMulta)
                .add(valorJuros)
                .add(valorHonorario)
                .subtract(this.getValorDesconto());
        return valorTotal;
    }

    /**
     * For a parcelado debt with a first-installment date, UNICO_NA_PARCELA interest uses the date
     * menorData chooses from the launch date and the first installment, and any other interest
     * type uses the first installment. Otherwise the due date is used; for example a non-parcelado
     * debt always gets dataVencimento.
     */
    public LocalDate getDataBaseIndiceAcumulado(final TipoJuros tipoJuros) {
        return TRUE.equals(this.parcelado) && nonNull(this.dataPrimeiraParcela)
                ? UNICO_NA_PARCELA.equals(tipoJuros) ? menorData(this.dataLancamento, this.dataPrimeiraParcela) : this.dataPrimeiraParcela
                : this.dataVencimento;
    }

    /**
     * Same choice as getDataBaseIndiceAcumulado, except that the fallback for a non-parcelado debt
     * is dataVencimentoOriginal, which none of the factories set.
     */
    public LocalDate getDataBaseIndiceMensalIncompleto(final TipoJuros tipoJuros) {
        return TRUE.equals(this.parcelado) && nonNull(this.dataPrimeiraParcela)
                ? UNICO_NA_PARCELA.equals(tipoJuros) ? menorData(this.dataLancamento, this.dataPrimeiraParcela) : this.dataPrimeiraParcela
                : this.dataVencimentoOriginal;
    }

    /**
     * Each call returns a new, independent Builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Covers only the fields its methods name. Any AcrescimoDTO field not listed keeps the class
     * default after build. The private constructor leaves builder() as the only way to get one.
     */
    @NoArgsConstructor(access = PRIVATE)
    public static final class Builder {

        /**
         * The four amounts start at zero, so a factory that never sets them yields zero and not
         * null. Passing null explicitly, for example a missing valorJuros from the source, still
         * stores null.
         */
        private BigDecimal valor = BigDecimal.ZERO;
        private BigDecimal valorJuros = BigDecimal.ZERO;
        private BigDecimal valorMulta = BigDecimal.ZERO;
        private BigDecimal valorCorrecao = BigDecimal.ZERO;
        private Long entidade;
        private Long exercicio;
        private LocalDate dataReferencia;
        private LocalDate dataLancamento;
        private LocalDate dataVencimento;
        private LocalDate dataPrimeiraParcela;
        private LocalDate dataCorrecaoIgpm;
        private LocalDate dataCorrecaoParcela;
        private LocalDate dataDividaAtiva;
        private LocalDate dataVencimentoBoleto;
        private DividaDTO divida;
        private String tributo;
        private Long formaPagamento;
        private Long formaCorrecao;
        private SituacaoLegal situacaoLegal;
        private Boolean parcelado;
        /**
         * No default here, so build copies null unless calculaValorDesconto was called.
         */
        private Boolean calculaValorDesconto;
        private Long idDebitoParcelaTributo;

        public Builder valor(final BigDecimal valor) {
            this.valor = valor;
            return this;
        }

        public Builder valorJuros(final BigDecimal valorJuros) {
            this.valorJuros = valorJuros;
            return this;
        }

        public Builder valorMulta(final BigDecimal valorMulta) {
            this.valorMulta = valorMulta;
            return this;
        }

        public Builder valorCorrecao(final BigDecimal valorCorrecao) {
            this.valorCorrecao = valorCorrecao;
            return this;
        }

        public Builder entidade(final Long entidade) {
            this.entidade = entidade;
            return this;
        }

        public Builder exercicio(final Long exercicio) {
            this.exercicio = exercicio;
            return this;
        }

        public Builder dataReferencia(final LocalDate dataReferencia) {
            this.dataReferencia = dataReferencia;
            return this;
        }

        public Builder dataLancamento(final LocalDate dataLancamento) {
            this.dataLancamento = dataLancamento;
            return this;
        }

        public Builder dataVencimento(final LocalDate dataVencimento) {
            this.dataVencimento = dataVencimento;
            return this;
        }

        public Builder dataVencimentoBoleto(final LocalDate dataVencimentoBoleto) {
            this.dataVencimentoBoleto = dataVencimentoBoleto;
            return this;
        }

        public Builder dataPrimeiraParcela(final LocalDate dataPrimeiraParcela) {
            this.dataPrimeiraParcela = dataPrimeiraParcela;
            return this;
        }

        public Builder dataCorrecaoIgpm(final LocalDate dataCorrecaoIgpm) {
            this.dataCorrecaoIgpm = dataCorrecaoIgpm;
            return this;
        }

        public Builder dataCorrecaoParcela(final LocalDate dataCorrecaoParcela) {
            this.dataCorrecaoParcela = dataCorrecaoParcela;
            return this;
        }

        public Builder dataDividaAtiva(final LocalDate dataDividaAtiva) {
            this.dataDividaAtiva = dataDividaAtiva;
            return this;
        }

        public Builder divida(final DividaDTO divida) {
            this.divida = divida;
            return this;
        }

        public Builder tributo(final String tributo) {
            this.tributo = tributo;
            return this;
        }

        public Builder formaPagamento(final Long formaPagamento) {
            this.formaPagamento = formaPagamento;
            return this;
        }

        public Builder formaCorrecao(final Long formaCorrecao) {
            this.formaCorrecao = formaCorrecao;
            return this;
        }

        public Builder situacaoLegal(final SituacaoLegal situacaoLegal) {
            this.situacaoLegal = situacaoLegal;
            return this;
        }

        public Builder parcelado(final Boolean parcelado) {
            this.parcelado = parcelado;
            return this;
        }

        public Builder calculaValorDesconto(final Boolean calculaValorDesconto) {
            this.calculaValorDesconto = calculaValorDesconto;
            return this;
        }

        public Builder idDebitoParcelaTributo(final Long idDebitoParcelaTributo) {
            this.idDebitoParcelaTributo = idDebitoParcelaTributo;
            return this;
        }

        /**
         * Creates a new AcrescimoDTO on each call and copies every builder field through the
         * setters, including null ones. The builder can therefore be reused, and fields left unset
         * overwrite the instance's own defaults with the builder's (zero or null).
         */
        public AcrescimoDTO build() {
            final AcrescimoDTO simulacaoAcrescimoDTO = new AcrescimoDTO();
            simulacaoAcrescimoDTO.setValor(this.valor);
            simulacaoAcrescimoDTO.setValorJuros(this.valorJuros);
            simulacaoAcrescimoDTO.setValorMulta(this.valorMulta);
            simulacaoAcrescimoDTO.setValorCorrecao(this.valorCorrecao);
            simulacaoAcrescimoDTO.setEntidade(this.entidade);
            simulacaoAcrescimoDTO.setExercicio(this.exercicio);
            simulacaoAcrescimoDTO.setDataReferencia(this.dataReferencia);
            simulacaoAcrescimoDTO.setDataLancamento(this.dataLancamento);
            simulacaoAcrescimoDTO.setDataVencimento(this.dataVencimento);
            simulacaoAcrescimoDTO.setDataPrimeiraParcela(this.dataPrimeiraParcela);
            simulacaoAcrescimoDTO.setDataCorrecaoIgpm(this.dataCorrecaoIgpm);
            simulacaoAcrescimoDTO.setDataCorrecaoParcela(this.dataCorrecaoParcela);
            simulacaoAcrescimoDTO.setDataDividaAtiva(this.dataDividaAtiva);
            simulacaoAcrescimoDTO.setDivida(this.divida);
            simulacaoAcrescimoDTO.setTributo(this.tributo);
            simulacaoAcrescimoDTO.setFormaPagamento(this.formaPagamento);
            simulacaoAcrescimoDTO.setFormaCorrecao(this.formaCorrecao);
            simulacaoAcrescimoDTO.setSituacaoLegal(this.situacaoLegal);
            simulacaoAcrescimoDTO.setParcelado(this.parcelado);
            simulacaoAcrescimoDTO.setCalculaValorDesconto(this.calculaValorDesconto);
            simulacaoAcrescimoDTO.setDataVencimentoBoleto(this.dataVencimentoBoleto);
            simulacaoAcrescimoDTO.setIdDebitoParcelaTributo(this.idDebitoParcelaTributo);
            return simulacaoAcrescimoDTO;
        }
    }

}
