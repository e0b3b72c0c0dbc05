/*
 * Represents one open debt installment together with its charges and discounts, extending
 * CalculaAcrescimoBaseDTO, whose value fields it fills. Three static factories build it from a
 * DebitoDTO, from a cancellation item, or from a list of installment-plan parcels. Derived getters
 * compute whether it is overdue, its status acronym, whether it was filed electronically, and
 * whether it is eligible for Refis, all from the fields alone and the current date. add merges
 * another instance's certidao data and Refis flag before handing the sum to the base class.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.util.SituacaoDebitoUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

import static br.com.ralronex.tributos.domain.TipoSituacaoParcela.ABERTO;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Lombok generates accessors for the fields below, and equality also compares superclass state
 * because callSuper is true.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DebitoEmAbertoDTO extends CalculaAcrescimoBaseDTO {
    private String descricaoDivida;
    private Long idDebitoParcelaReceita;
    private Boolean emiteBoleto;
    private String situacaoDebitoSigla;
    private String noProcessoComumUnica;
    private Long numeroParcelamento;
    private Long exercicioParcelamento;
    private Long idCertidao;
    private Long numeroCertidao;
    private Long exercicioCertidao;
    private Boolean constituido;
    private String identificadorCadastro;
    private Boolean oriundoEstornoContrato;
    private Long cartorio;
    private Boolean porContribuinte;
    /**
     * Defaults to FALSE so the OR merge in add starts from a non-null value.
     */
    private Boolean passivelRefis = Boolean.FALSE;
    private Boolean superSimples;
    private LocalDate dataLimiteVencimentoBoleto;
    private Boolean cancelamentoPendente = Boolean.FALSE;

    /**
     * Copies field by field. Wrapper numbers are unboxed with longValue, so a null entidade,
     * exercicio, guia, subDivida, tipoCadastro or cadastroGeral throws NullPointerException. The
     * status description always starts as an empty string.
     */
    public static DebitoEmAbertoDTO fromDebitoDto(final DebitoDTO debitoDTO) {
        var dto = new DebitoEmAbertoDTO();
        dto.idDebito = debitoDTO.getIdDebito();
        dto.entidade = debitoDTO.getEntidade().longValue();
        dto.exercicio = debitoDTO.getExercicio().longValue();
        dto.divida = debitoDTO.getGuiaRecolhimento().longValue();
        dto.descricaoDivida = debitoDTO.getDescricaoGuia();
        dto.subDivida = debitoDTO.getSubDivida().longValue();
        dto.parcela = debitoDTO.getParcela();
        dto.tipoCadastro = debitoDTO.getTipoCadastro().longValue();
        dto.cadastroGeral = debitoDTO.getCadastroGeral().longValue();
        dto.dataLancamento = debitoDTO.getDataLancamento();
        dto.dataVencimento = debitoDTO.getVencimento();
        dto.emiteBoleto = debitoDTO.getEmiteBloqueto();
        dto.situacaoLegal = debitoDTO.getSituacaoLegal();
        dto.situacaoDebitoDescricao = "";
        dto.valorJuros = debitoDTO.getValorJuros();
        dto.valorMulta = debitoDTO.getValorMulta();
        dto.valorCorrecao = debitoDTO.getValorCorrecao();
        dto.valorPrincipal = debitoDTO.getValorPrincipal();
        dto.valorOriginalDebito = debitoDTO.getValor();
        dto.valorDescontoJuros = debitoDTO.getValorDescontoJuros();
        dto.valorDescontoMulta = debitoDTO.getValorDescontoMulta();
        dto.valorDescontoCorrecao = debitoDTO.getValorDescontoCorrecao();
        dto.valorDescontoPrincipal = debitoDTO.getValorDescontoPrincipal();
        dto.valorHonorario = debitoDTO.getValorHonorario();
        dto.idParcelamento = debitoDTO.getIdParcelamento();
        dto.numeroParcelamento = debitoDTO.getNumeroContrato();
        // exercicioParcelamento is set only when the contract year is present; otherwise it stays
        // null.
        Optional.ofNullable(debitoDTO.getAnoContrato())
                .map(Long::valueOf)
                        .ifPresent(dto::setExercicioParcelamento);
        dto.descontoParcelamento = debitoDTO.getDescontoParcelamento();
        dto.descontoMultaParcelamento = debitoDTO.getDescontoMultaParcelamento();
        dto.descontoJurosParcelamento = debitoDTO.getDescontoJurosParcelamento();
        dto.descontoJurosFinanParcelamento = debitoDTO.getDescontoJurosFinanParcelamento();

        return dto;
    }

    /**
     * Walks from the item through its parcela tributo and parcela to the debt. Only the item's own
     * value becomes valorPrincipal, and the installment is always marked ABERTO. Juros, multa and
     * correcao are left unset.
     */
    public static DebitoEmAbertoDTO fromCancelamentoItem(CancelamentoDebitoItem cancelamentoDebitoItem) {
        var debitoParcelaTributo = cancelamentoDebitoItem.getId().getDebitoParcelaTributo();
        var debitoParcela = debitoParcelaTributo.getDebitoParcela();
        var debito = debitoParcela.getDebito();
        var dto = new DebitoEmAbertoDTO();
        dto.setEntidade(debito.getEntidade());
        dto.setExercicio(debito.getExercicio());
        dto.setTipoCadastro(debito.getTipoCadastro());
        dto.setCadastroGeral(debito.getCadastroGeralId());
        dto.setDivida(debito.getGuiaRecolhimento());
        dto.setSubDivida(debito.getSubDivida());
        dto.setParcela(debitoParcela.getId().getParcela());
        dto.setFormaCorrecao(debito.getFormaCorrecao().getId());
        dto.setDataLancamento(debitoParcela.getDataLancamento());
        dto.setDataVencimento(debitoParcela.getDataVencimento());
        dto.setDataCorrecaoIgpm(debito.getDataCorrecaoIgpm());
        dto.setDataCorrecaoParcela(debitoParcela.getDataCorrecao());
        dto.setDataDividaAtiva(debitoParcela.getDataDividaAtiva());
        dto.setDataPrimeiraParcela(debito.getDataPrimeiraParcela());
        dto.setSituacaoLegal(debitoParcela.getSituacaoLegal().getCodigo());
        // Counts as parcelado only for a non-null, positive id, so an id of 0 gives false, as for
        // reparcelado below.
        dto.setParcelado(Objects.nonNull(debito.getIdParcelamento()) && debito.getIdParcelamento() > 0L);
        dto.setReparcelado(Objects.nonNull(debito.getIdReparcelamento()) && debito.getIdReparcelamento() > 0L);
        dto.setTributo(debitoParcelaTributo.getTributo());
        dto.setClassificacaoTributo(debitoParcelaTributo.getTributoEntity().getClassificacao().getValue());
        // The classification value is widened to long to fit the field.
        dto.setClassificacaoTipoTributo((long) debitoParcelaTributo.getTributoEntity().getTipoTributo().getClassificacaoTipoTributo().getValue());
        dto.setIdDebitoParcelaReceita(debitoParcelaTributo.getId());
        dto.setValorPrincipal(cancelamentoDebitoItem.getValor());
        dto.setTipoSituacaoParcela(ABERTO.getValue());
        return dto;
    }

    /**
     * Builds one DTO per parcel, in list order, all sharing the given exercicio. An empty list
     * yields an empty list. Boleto emission is always enabled.
     */
    public static List<DebitoEmAbertoDTO> from(List<ParcelamentoDebitoParcelasDTO> parcelasParcelamento, Long exercicio) {
        var dtos = new ArrayList<DebitoEmAbertoDTO>();
        for (var parcela : parcelasParcelamento) {
            var dto = new DebitoEmAbertoDTO();
            dto.setTipoSituacaoParcela(parcela.getTiposituacaoparcela());
            dto.entidade = parcela.getEntidade();
            dto.exercicio = exercicio;
            dto.parcela = parcela.getParcela();
            dto.tipoCadastro = parcela.getTipoCadastro();
            dto.cadastroGeral = parcela.getCadastroGeral();
            dto.dataVencimento = parcela.getDataVencimento();
            dto.emiteBoleto = Boolean.TRUE;
            dto.situacaoDebitoDescricao = "";
            dto.valorJuros = parcela.getValorJuros();
            dto.valorMulta = parcela.getValorMulta();
            dto.valorCorrecao = parcela.getValorCorrecao();
            // valorPrincipal takes the parcel's total while valorOriginalDebito takes its plain
            // value.
            dto.valorPrincipal = parcela.getValorTotal();
            dto.valorOriginalDebito = parcela.getValor();
            dtos.add(dto);
        }
        return dtos;
    }


    /**
     * Sums five discount amounts. Any null component makes BigDecimal.add throw
     * NullPointerException, so every discount must be set first.
     */
    public BigDecimal getValorTotalDesconto() {
        return getValorDescontoPrincipal().add(
                getValorDescontoJuros())
                .add(getValorDescontoMulta())
                .add(getValorDescontoCorrecao())
                .add(getValorDescontoJurosFinan());
    }

    /**
     * False when there is no due date. Because isAfter is strict, an installment due today is not
     * yet overdue; it becomes overdue the next day.
     */
    public Boolean getVencido() {
        return Optional.ofNullable(dataVencimento).map(this::isExpired).orElse(FALSE);
    }

    private Boolean isExpired(final LocalDate dataVencimento) {
        return LocalDate.now().isAfter(dataVencimento);
    }

    /**
     * Passes the explicit acronym, the legal status converted by fromValue, both plan flags and
     * the protest flag to SituacaoDebitoUtils, which chooses the acronym.
     */
    public String getSituacaoSigla() {
        return SituacaoDebitoUtils.getSiglaSituacao(situacaoDebitoSigla, SituacaoLegal.fromValue(situacaoLegal), parcelado, reparcelado, getProtestado());
    }

    /**
     * True for any non-null, non-empty process number, including one made only of spaces.
     */
    public Boolean isAjuizadoEletronicamente() {
        return Optional.ofNullable(noProcessoComumUnica)
                .map(numeroProcesso -> !numeroProcesso.isEmpty())
                .orElse(FALSE);
    }

    /**
     * Kept out of JSON output. All six checks must hold. Flags are compared with TRUE.equals, so a
     * null constituido blocks eligibility, while null parcelado or reparcelado count as not in a
     * plan.
     */
    @JsonIgnore
    public boolean isElegivelRefis() {
        return TRUE.equals(constituido)
                && !TRUE.equals(parcelado)
                && !TRUE.equals(reparcelado)
                && isSituacaoLegalElegivelRefis()
                && isSituacaoParcelaElegivelRefis()
                && isVencimentoEmExercicioAnterior();
    }

    /**
     * A null legal status is not eligible. Otherwise the status must be divida ativa or em juizo.
     */
    private boolean isSituacaoLegalElegivelRefis() {
        return Optional.ofNullable(situacaoLegal).map(SituacaoLegal::fromValue).map(SituacaoLegal::isDividaAtivaOrJuizo).orElse(Boolean.FALSE);
    }

    /**
     * A null installment status is not eligible, and neither is a suspended one.
     */
    private boolean isSituacaoParcelaElegivelRefis() {
        return Optional.ofNullable(tipoSituacaoParcela).map(TipoSituacaoParcela::fromValue).map(tipo -> !tipo.isSuspensa()).orElse(Boolean.FALSE);
    }

    /**
     * Compares calendar years only. An installment due in the last month of the previous year is
     * eligible on the first day of the current year, but one due earlier this year is not.
     */
    private boolean isVencimentoEmExercicioAnterior() {
        return Optional.ofNullable(dataVencimento)
                .map(LocalDate::getYear)
                .map(anoParcela -> LocalDate.now().getYear() > anoParcela)
                .orElse(Boolean.FALSE);
    }

    // Carries over certidao data and the refis flag before summing the values
    @Override
    public <T extends CalculaAcrescimoBaseDTO> T add(final T dto) {
        // Certidao fields are overwritten only when the other DTO has them, so a null never erases
        // existing data. The Refis flag becomes true if either side is true. Other subclasses skip
        // this block and go straight to the base summation.
        if (dto instanceof DebitoEmAbertoDTO debitoEmAberto) {
            Optional.ofNullable(debitoEmAberto.getIdCertidao()).ifPresent(this::setIdCertidao);
            Optional.ofNullable(debitoEmAberto.getNumeroCertidao()).ifPresent(this::setNumeroCertidao);
            Optional.ofNullable(debitoEmAberto.getExercicioCertidao()).ifPresent(this::setExercicioCertidao);
            passivelRefis = Boolean.TRUE.equals(passivelRefis) || Boolean.TRUE.equals(debitoEmAberto.getPassivelRefis());
        }
        return super.internalAdd(dto);
    }

    /**
     * Returns false when there is no due date. Day of month is ignored and both bounds are
     * inclusive. For example, a due date on the 31st falls inside a range starting on the 1st of
     * that month. Null bounds make YearMonth.from throw.
     */
    public boolean isCompetenciaVencimentoEntre(final LocalDate dataInicial, final LocalDate dataFinal) {
        if (Objects.isNull(dataVencimento)) {
            return false;
        }
        final var vencimento = YearMonth.from(this.dataVencimento);
        final var inicio = YearMonth.from(dataInicial);
        final var fim = YearMonth.from(dataFinal);

        return !vencimento.isBefore(inicio)
                && !vencimento.isAfter(fim);
    }

    /**
     * True as soon as any limit date is set, whatever its value.
     */
    public boolean hasDataLimiteParaGeracaoBoleto() {
        return dataLimiteVencimentoBoleto != null;
    }

}
