/*
 * Holds one debt's identification, dates, legal and instalment status, and money components
 * (principal, interest, fine, correction, fees, discounts) as input to surcharge calculations.
 * Totals are derived from those components on each read. internalAdd sums another record's amounts
 * into this one for use by subclass add implementations. The static grouping methods bucket a list
 * by a string key, reduce each bucket with add, and sort the merged results. A merged record keeps
 * the debt ids it absorbed and, under active negativation, the debt/parcel pairs.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import static br.com.ralronex.tributos.util.SituacaoDebitoUtils.getDescricaoSituacao;
import static java.lang.Boolean.FALSE;
import static java.math.BigDecimal.ZERO;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.reducing;
import static java.util.stream.Collectors.toList;

/**
 * Classe base para a entrada de todos os calculos de atualização de Tributos.
 */
@Data
public abstract class CalculaAcrescimoBaseDTO {

    protected Boolean filtroTodosCadastros;
    protected Long pessoa;
    protected Long entidade;
    protected Long exercicio;
    protected Long divida;
    protected Long subDivida;
    protected Long parcela;
    protected Long tipoCadastro;
    protected Long cadastroGeral;
    protected LocalDate dataVencimento;
    protected LocalDate dataLancamento;
    protected LocalDate dataPrimeiraParcela;
    protected LocalDate dataCorrecaoIgpm;
    protected LocalDate dataCorrecaoParcela;
    protected LocalDate dataDividaAtiva;
    /**
     * Defaults of FALSE matter because possuiParcelamento unboxes parcelado and reparcelado
     * directly; a null in either would throw there.
     */
    protected Boolean aplicaDescontoCotaUnica = FALSE;
    protected Integer situacaoLegal;
    protected Long formaCorrecao;
    protected Boolean parcelado = FALSE;
    protected Boolean reparcelado = FALSE;
    protected String tributo;
    private String classificacaoTributo;
    private Long classificacaoTipoTributo;
    protected Long idDebito;
    protected Long idProtesto;
    protected Long idParcelamento;
    /**
     * Every money field starts at ZERO so the totals and internalAdd can add without null checks.
     */
    protected BigDecimal descontoParcelamento = ZERO;
    protected BigDecimal descontoMultaParcelamento = ZERO;
    protected BigDecimal descontoJurosParcelamento = ZERO;
    protected BigDecimal descontoJurosFinanParcelamento = ZERO;
    protected Long tipoSituacaoParcela;
    protected String situacaoDebitoDescricao;
    protected String usuario;
    private LocalDate dataNegativacao;
    private Long negativacao;
    private String numeroControleNegativacao;
    /**
     * possuiNegativacao unboxes this only when negativacao is non-null, so any record with a
     * negativacao must also set this flag.
     */
    private Boolean negativacaoAtiva;
    protected BigDecimal valorPrincipal = ZERO;
    protected BigDecimal valorJuros = ZERO;
    protected BigDecimal valorMulta = ZERO;
    protected BigDecimal valorCorrecao = ZERO;
    protected BigDecimal valorDescontoPrincipal = ZERO;
    protected BigDecimal valorDescontoJuros = ZERO;
    protected BigDecimal valorDescontoMulta = ZERO;
    protected BigDecimal valorDescontoCorrecao = ZERO;
    protected BigDecimal valorDescontoJurosFinan = ZERO;
    protected BigDecimal valorOriginalDebito = ZERO;
    protected BigDecimal valorHonorario = ZERO;
    protected Set<Long> idDebitosAgrupados = new HashSet<>();
    private Set<DebitoParcelaSimples> debitosAgrupadosComParcela = new LinkedHashSet<>();
    protected Boolean ignorarIndiceCorrecaoNaoLocalizado = FALSE;

    public String getSituacao() {
        return getDescricaoSituacao(situacaoDebitoDescricao, SituacaoLegal.fromValue(situacaoLegal), parcelado, reparcelado, getProtestado());
    }

    /**
     * Only a positive idProtesto counts as protested; null, zero or negative give FALSE.
     */
    public Boolean getProtestado() {
        return ofNullable(idProtesto).map(this::greaterThanZero).orElse(FALSE);
    }

    private Boolean greaterThanZero(Long value) {
        return value > 0;
    }

    /**
     * Example: interest 10, fine 5 and correction 2 give 17.
     */
    public BigDecimal getValorAcrescimos() {
        return valorJuros.add(valorMulta).add(valorCorrecao);
    }

    public BigDecimal getValorDescontos() {
        return valorDescontoPrincipal.add(valorDescontoJuros)
                .add(valorDescontoMulta)
                .add(valorDescontoCorrecao)
                .add(valorDescontoJurosFinan);
    }

    /**
     * Example: principal 100, surcharges 17, fees 3 and discounts 5 give 100 + 17 + 3 - 5 = 115.
     */
    public BigDecimal getValorTotal() {
        return valorPrincipal.
                add(getValorAcrescimos()).
                add(getValorHonorario()).
                subtract(getValorDescontos());
    }

    public abstract <T extends CalculaAcrescimoBaseDTO> T add(T second);

    /**
     * Mutates and returns this instance, so the reduction in agruparDebitos accumulates into the
     * first record of each group. Only the second record's own idDebito and parcel are recorded,
     * not the ids it had already absorbed.
     */
    protected <T extends CalculaAcrescimoBaseDTO> T internalAdd(T second) {
        setValorPrincipal(getValorPrincipal().add(second.getValorPrincipal()));
        setValorJuros(getValorJuros().add(second.getValorJuros()));
        setValorMulta(getValorMulta().add(second.getValorMulta()));
        setValorCorrecao(getValorCorrecao().add(second.getValorCorrecao()));
        setValorHonorario(getValorHonorario().add(second.getValorHonorario()));

        setValorDescontoPrincipal(getValorDescontoPrincipal().add(second.getValorDescontoPrincipal()));
        setValorDescontoJuros(getValorDescontoJuros().add(second.getValorDescontoJuros()));
        setValorDescontoMulta(getValorDescontoMulta().add(second.getValorDescontoMulta()));
        setValorDescontoCorrecao(getValorDescontoCorrecao().add(second.getValorDescontoCorrecao()));
        setValorDescontoJurosFinan(getValorDescontoJurosFinan().add(second.getValorDescontoJurosFinan()));

        idDebitosAgrupados.add(second.getIdDebito());

        // The pair is kept only when the merged-in record has an active negativation.
        if (possuiNegativacao(second)) {
            debitosAgrupadosComParcela.add(new DebitoParcelaSimples(second.getIdDebito(), second.getParcela()));
        }

        return (T) this;
    }

    /**
     * Groups by geraChaveAgrupamento, so several debts under one negativation or one instalment
     * plan collapse into a single record.
     */
    public static <T extends CalculaAcrescimoBaseDTO> List<T> agruparPorParcela(List<T> debitos) {
        return agruparDebitos(debitos, CalculaAcrescimoBaseDTO::geraChaveAgrupamento);
    }

    public static <T extends CalculaAcrescimoBaseDTO> List<T> agruparPorParcelaChaveComIdDebito(List<T> debitos) {
        return agruparDebitos(debitos, CalculaAcrescimoBaseDTO::getChaveIdDebito);
    }

    /**
     * The comparator compares Long values in natural order, so tipoCadastro, cadastroGeral,
     * parcela and the other fields it reads must not be null for the records being sorted.
     */
    private static <T extends CalculaAcrescimoBaseDTO> List<T> agruparDebitos(List<T> debitos, Function<T, String> functionChave) {
        final Comparator<CalculaAcrescimoBaseDTO> comparator = Comparator
                .comparing(CalculaAcrescimoBaseDTO::getTipoCadastro)
                .thenComparing(CalculaAcrescimoBaseDTO::getCadastroGeral)
                .thenComparing(d -> possuiParcelamento(d) ? d.getIdParcelamento() : 0L)
                .thenComparing(d -> possuiParcelamento(d) ? 0L : d.getExercicio())
                .thenComparing(d -> possuiParcelamento(d) ? 0L : d.getDivida())
                .thenComparing(d -> possuiParcelamento(d) ? 0L : d.getSubDivida())
                .thenComparing(d -> possuiNegativacao(d) ? d.getNegativacao() : 0L)
                .thenComparing(d -> possuiNegativacao(d) ? 0L : d.getExercicio())
                .thenComparing(d -> possuiNegativacao(d) ? 0L : d.getDivida())
                .thenComparing(d -> possuiNegativacao(d) ? 0L : d.getSubDivida())
                .thenComparing(CalculaAcrescimoBaseDTO::getParcela);

        // groupingBy returns an unordered map, so the final sort is what gives a stable order.
        // reducing without an identity yields an Optional that is never empty for a real group, so
        // get cannot fail.
        return debitos.stream()
                .collect(groupingBy(functionChave, reducing(CalculaAcrescimoBaseDTO::add)))
                .values()
                .stream()
                .map(Optional::get)
                .sorted(comparator)
                .collect(toList());
    }

    private static boolean possuiParcelamento(CalculaAcrescimoBaseDTO debito) {
        return Objects.nonNull(debito.getIdParcelamento()) && (debito.getParcelado() || debito.getReparcelado());
    }

    /**
     * The record's own idDebito is added on every read, so the set always contains it, even when
     * nothing was merged.
     */
    public Set<Long> getIdDebitosAgrupados() {
        idDebitosAgrupados.add(idDebito);
        return idDebitosAgrupados;
    }

    /**
     * Records without an active negativation report no pairs. Otherwise a copy is used so the
     * record's own pair can be appended last (unless already present) without changing the stored
     * set.
     */
    public List<DebitoParcelaSimples> getDebitosAgrupadosComParcela() {
        if (!possuiNegativacao(this)) {
            return Collections.emptyList();
        }
        Set<DebitoParcelaSimples> result = new LinkedHashSet<>(debitosAgrupadosComParcela);
        result.add(new DebitoParcelaSimples(idDebito, parcela));
        return new ArrayList<>(result);
    }

    private static boolean possuiNegativacao(CalculaAcrescimoBaseDTO debito) {
        return Objects.nonNull(debito.getNegativacao()) && debito.getNegativacaoAtiva();
    }

    // Negativação tem prioridade sobre parcelamento na chave de agrupamento
    protected String geraChaveAgrupamento() {
        // Example: negativacao 7 with control number X gives "7_X". Plan 12 with parcel 3 gives
        // "12_3". Any other debt falls back to the id key.
        if (possuiNegativacao(this)) {
            return negativacao + "_" + numeroControleNegativacao;
        } else if (possuiParcelamento(this)) {
            return idParcelamento + "_" + parcela;
        }

        return getChaveIdDebito();
    }

    /**
     * A hyphen separates the parts, unlike the underscore keys above. Example: debt 45, parcel 2
     * gives "45-2". A null part becomes the text "null".
     */
    protected String getChaveIdDebito() {
        return getIdDebito() + "-" + getParcela();
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class DebitoParcelaSimples {

        private Long idDebito;
        private Long parcela;

    }
}
