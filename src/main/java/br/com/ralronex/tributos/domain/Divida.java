/*
 * Maps one debt type row of TRIBGUIARECOLHIMENTO as a JPA entity: its key fields, behaviour flags,
 * legal act and report links, and four child collections (tributos, formasPagamento,
 * gruposVencimento, descontosPorDia) that are cascaded and orphan-removed with it. Before saving,
 * setRelationsKeys copies entidade, exercicio and divida into the children and sets their
 * back-references. A set of helpers keeps each payment form's per-tribute rows in step with the
 * tributos list: one lists rows to add, one lists rows to remove, and one returns what remains.
 * Other methods read the loaded configuration to pick a discount, the payment forms to recalculate
 * or a due-date group.
 */
package br.com.ralronex.tributos.domain;

import static br.com.ralronex.tributos.domain.TipoFormaPagamento.COTA_UNICA;
import static br.com.ralronex.tributos.domain.TipoFormaPagamento.PARCELADO;
import static java.math.BigDecimal.ZERO;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;
import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Tipo de Divida cadastral para que seja feito o lançamento de um débito.
 */
@Data
@Entity
@NoArgsConstructor(access = AccessLevel.PUBLIC)
@EqualsAndHashCode(of = "id")
@ToString(of = { "id", "entidade", "exercicio", "divida" })
@Table(name = "TRIBGUIARECOLHIMENTO")
public class Divida implements EloEntity<Long>, Serializable {

    private static final Long ACRESCIMO_DE_SEQUENCIA = 1L;

    // Equality and hash code use only this id, so two unsaved instances (both ids null) compare
    // equal under Lombok's null-safe field comparison.
    @Id
    @EloSequence(sequenceName = "S_TRIBGUIARECOLHIMENTO_ID")
    @Column(name = "idkey")
    private Long id;

    private Long entidade;

    private Long exercicio;

    // Together with entidade and exercicio, this code is copied into child keys by
    // setRelationsKeys, so all three must be set before that call.
    @Column(name = "guiarecolhimento")
    private Long divida;

    @Column(length = 100)
    private String descricao;

    @Column(length = 20)
    private String apelido;

    @Column(name = "tipoguiarecolhimento")
    private TipoDivida tipoDivida;

    private TipoCadastro tipoCadastro;

    // Only this column is written; the fundamentoLegal association below is read-only, so changing
    // the act means changing this id.
    @Column(name = "fundamentolegal")
    private Long fundamentoLegalIdAto;

    // Lombok's setter is suppressed so that setFundamentoLegal is the only way in and keeps the id
    // column in step.
    @Setter(AccessLevel.NONE)
    @ManyToOne(fetch = LAZY)
    @JoinColumns({ @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "fundamentolegal", referencedColumnName = "idato", insertable = false, updatable = false) })
    private AtoLegacy fundamentoLegal;

    // Read inverted by isConstituido, where null counts as constituted.
    @Column(name = "constituinopagamento")
    private Boolean constituiNoPagamento;

    @Column(name = "consideracnd")
    private Boolean consideraCnd;

    @ManyToOne
    @JoinColumn(name = "tipodocumento")
    private DocumentoTipo tipoDocumento;

    @Column(name = "alteramodelobloqueto")
    private Boolean alteraModeloBloqueto;

    @ManyToOne
    @JoinColumn(name = "paramreparcelamento")
    private ParamParcelamento paramReparcelamento;

    @ManyToOne
    @JoinColumn(name = "formacorrecao")
    private FormaCorrecao formaCorrecao;

    @ManyToOne
    @JoinColumn(name = "tabelavalor", referencedColumnName = "id")
    private TabelaValor tabelaValor;

    @Column(name = "valorminimoparcela")
    private BigDecimal valorMinimoParcela;

    // Lombok still generates getValorTotalDebito, which may return null; getValorMinimoDebito
    // returns this same value with null turned into zero.
    @Column(name = "valortotaldebito")
    private BigDecimal valorTotalDebito;

    @Column(name = "cdaindividual")
    private Boolean cdaIndividual;

    @Column(name = "numerominimoparcela")
    private Long numeroMinimoParcela;

    @Column(name = "emitebloqueto")
    private Boolean emiteBloqueto;

    // These FALSE defaults only affect instances built with the no-args constructor; loading a row
    // overwrites them with the stored value.
    @Column(name = "supersimples")
    private Boolean superSimples = Boolean.FALSE;

    @Column(name = "emitebloquetoweb")
    private Boolean emiteBloquetoWeb;

    @Column(name = "correcaovencimentobloqueto")
    private Boolean correcaoVencimentoBloqueto;

    @Column(name = "guiaalvaraonline")
    private Boolean guiaAlvaraOnline;

    @Column(name = "permitelancarvalorzero")
    private Boolean permiteLancarValorZero;

    @Column(name = "fixardatacorrecaocalculoanual")
    private Boolean fixaDataCorrecaoCalculoAnual;

    private Boolean inativa;

    @Column(length = 1000)
    private String observacao;

    @Column(name = "codfiscaleproc")
    private Long codFiscalEproc;

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne
    @JoinColumnsOrFormulas({
            // The module part of the report key is a fixed SQL literal, while the report type and
            // number come from columns; with NotFound IGNORE, an unmatched key loads as null
            // instead of failing.
            @JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "tipoRelBloquetoCarne", referencedColumnName = "tiporelatorio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "relbloquetocarne", referencedColumnName = "relatorio")) })
    private Relatorio relBoletoCarne;

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "'05'", referencedColumnName = "modulo")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "tiporelbloquetocarneanual", referencedColumnName = "tiporelatorio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "relbloquetocarneanual", referencedColumnName = "relatorio")) })
    private Relatorio relBoletoCarneAnual;

    @Column(name = "guiatributaria")
    private Boolean guiaTributaria;

    @Column(name = "verificaformapagtodiferenciada")
    private Boolean verificaFormaPagamentoDiferenciada;

    @Column(name = "imprimeobservacao")
    private Boolean imprimeObservacao;

    @Column(name = "debitoautomatico")
    private Boolean debitoAutomatico;

    @Column(name = "bonificacaocotaunica")
    private Boolean bonificacaoCotaUnica = Boolean.FALSE;

    @Column(name = "passivelrefis")
    private Boolean passivelRefis = Boolean.FALSE;

    @Column(name = "datalimitevencimentoboleto")
    private LocalDate dataLimiteVencimentoBoleto;

    @Column(name = "subdividapelovencimento")
    private Boolean subDividaPeloVencimento = Boolean.FALSE;

    // Removing an element from this list deletes its row on flush because of orphanRemoval; the
    // divida back-reference is skipped on serialization but may still be set when deserializing.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "divida", orphanRemoval = true)
    @JsonIgnoreProperties(value = { "divida" }, allowSetters = true)
    private List<DividaTributo> tributos = new ArrayList<>();

    @OneToMany(mappedBy = "divida", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy(value = "formaPagamento.id")
    @JsonIgnoreProperties("divida")
    private List<DividaFormaPagamento> formasPagamento = new ArrayList<>();

    // The ordering by exercicio and then grupoVencimento matters, because
    // getGrupoVencimentoByValorMaximo falls back to the first element of this list.
    @OneToMany(mappedBy = "divida", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy(value = "id.exercicio, id.grupoVencimento")
    @JsonIgnoreProperties("divida")
    private List<DividaGrupoVencimento> gruposVencimento = new ArrayList<>();

    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "sfingeresponsavel", referencedColumnName = "pessoa")
    private Pessoa sfingeResponsavel;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "divida", orphanRemoval = true)
    @OrderBy(value = "dia")
    @JsonIgnoreProperties("divida")
    private List<DividaDescontoPorDia> descontosPorDia = new ArrayList<>();

    public void setFundamentoLegal(AtoLegacy fundamentoLegal) {
        this.fundamentoLegal = fundamentoLegal;
        // A null act, or an act without an id, clears the column to null instead of throwing.
        this.fundamentoLegalIdAto = ofNullable(fundamentoLegal).map(AtoLegacy::getId).map(AtoLegacyId::getIdAto).orElse(null);
    }

    /**
     * Busca a maior porcentagem de desconto entre as faixas de desconto por dia ainda aplicáveis.
     * 
     * @param diasAposOLancamento quantidade de dias após o lançamento
     * @return a maior porcentagem de desconto dentre as faixas cujo dia não é anterior à quantidade de dias informada,
     *         ou zero se nenhuma se aplicar
     */
    public BigDecimal getPercentualDescontoPorDia(Long diasAposOLancamento) {
        // An empty list returns zero without reading the argument, so a null argument only fails
        // when bands exist.
        if (descontosPorDia.isEmpty()) {
            return ZERO;
        }
        // Keeps the bands whose dia is not before the elapsed days, then takes the highest
        // percentual among them. With bands (dia 10, 5%) and (dia 30, 2%): 15 days keeps only the
        // second and gives 2%; 5 days keeps both and gives 5%; 40 days keeps none and gives zero.
        // A null percentual in a kept band makes the comparator throw.
        return descontosPorDia.stream()
                .filter(dd -> diasAposOLancamento.compareTo(dd.getDia()) <= 0)
                .sorted(Comparator.comparing(DividaDescontoPorDia::getPercentual).reversed())
                .map(DividaDescontoPorDia::getPercentual)
                .findFirst()
                .orElse(ZERO);
    }

    public Long getNumeroMinimoParcela() {
        if (isNull(this.numeroMinimoParcela)) {
            return 0L;
        }
        return numeroMinimoParcela;
    }

    public BigDecimal getValorMinimoDebito() {
        if (isNull(this.valorTotalDebito)) {
            return ZERO;
        }
        return valorTotalDebito;
    }

    public BigDecimal getValorMinimoParcela() {
        if (isNull(this.valorMinimoParcela)) {
            return ZERO;
        }
        return valorMinimoParcela;
    }

    // Does a linear search in formaPagamento.id order and returns the first match, or null when
    // none matches.
    public DividaFormaPagamento getDividaFormaPagamentoByFormaPagamentoId(Long id) {
        return this.formasPagamento.stream()
                .filter(formaPagamento -> formaPagamento.getFormaPagamento().getId().equals(id))
                .findFirst()
                .orElse(null);
    }

    // Must run after entidade, exercicio and divida are set and before persisting, since the
    // children own the mapped associations and their composite keys come from these header fields.
    public void setRelationsKeys() {
        if (nonNull(tributos)) {
            tributos.forEach(dividaTributo -> {
                // Only children without a key get one, so an existing DividaTributo keeps its old
                // key even if the header fields have since changed.
                if (isNull(dividaTributo.getId())) {
                    dividaTributo.setId(
                            DividaTributoPK.builder()
                                    .entidade(this.entidade)
                                    .exercicio(this.exercicio)
                                    .divida(this.divida)
                                    .tributo(dividaTributo.getTributo().getTributo())
                                    .build()
                    );
                }
                dividaTributo.setDivida(this);
                // Runs after the key and parent are assigned so the mirror id can be derived from
                // both.
                dividaTributo.setDividaTributoEspelhoId();
            });
        }

        if (nonNull(formasPagamento)) {
            formasPagamento.forEach(dividaFormaPagamento -> {
                // Unlike tributos, payment forms are always overwritten with the current header
                // values before their own setRelationsKeys cascades further down.
                dividaFormaPagamento.setEntidade(this.entidade);
                dividaFormaPagamento.setExercicio(this.exercicio);
                dividaFormaPagamento.setGuiaRecolhimento(this.divida);
                dividaFormaPagamento.setDivida(this);
                dividaFormaPagamento.setRelationsKeys();
            });
        }

        if (nonNull(descontosPorDia)) {
            descontosPorDia.forEach(descontoPorDia -> descontoPorDia.setDivida(this));
        }
    }

    // Only restores the parent back-reference on payment forms; no key fields are copied, unlike
    // setRelationsKeys.
    public void setFormaPagamentoId() {
        this.formasPagamento.forEach(formaPagamento -> {
            formaPagamento.setDivida(this);
        });
    }

    // Null and false give TRUE, and true gives FALSE: a debt counts as constituted unless it is
    // set to be constituted on payment.
    public Boolean isConstituido() {
        if (isNull(this.constituiNoPagamento)) {
            return Boolean.TRUE;
        }

        return !this.constituiNoPagamento;
    }

    // Compares against the code stored in each child's key, so children must already have keys; a
    // null argument throws.
    public Boolean hasTributo(String tributo) {
        return tributos.stream()
                .anyMatch(tributoEntity -> tributo.equals(tributoEntity.getTypedId().getTributo()));
    }

    // Each tributo and payment form pair lacking a row yields one new row. With 2 tributos and 3
    // forms where one form already has the first tributo, 5 rows are returned. They are only
    // collected in the returned list and are not added to the forms' own collections.
    @JsonIgnore
    public List<DividaFormaPagamentoTributo> adicionaDividaFormaPagamentoTributoByDividaTributo() {
        var tributosInseridos = new ArrayList<DividaFormaPagamentoTributo>();

        if (nonNull(this.getTributos()) && !this.getTributos().isEmpty()
                && nonNull(this.getFormasPagamento()) && !this.getFormasPagamento().isEmpty()) {

            this.getTributos().forEach(tributo -> this.getFormasPagamento().forEach(formaPagamento -> {
                if (!formaPagamento.existeTributoDividaFormaPagamentoTributo(tributo.getTributo().getTributo())) {
                    adicionarDividaFormaPagamentoTributo(
                            tributosInseridos, formaPagamento, tributo);
                }
            }));
        }

        return tributosInseridos;
    }

    private void adicionarDividaFormaPagamentoTributo(List<DividaFormaPagamentoTributo> dividasFormaPagamentoTributo,
            DividaFormaPagamento formaPagamento, DividaTributo dividaTributo) {
        var dividaFormaPagamentoTributo = new DividaFormaPagamentoTributo();
        dividaFormaPagamentoTributo.setTributo(dividaTributo.getTributo());
        // The id is built from the payment form plus the tribute code; no back-reference to the
        // form is set on the new row.
        dividaFormaPagamentoTributo.setId(DividaFormaPagamentoTributoId.of(formaPagamento, dividaTributo.getTributo().getTributo()));
        dividasFormaPagamentoTributo.add(dividaFormaPagamentoTributo);
    }

    // Gathers, across all forms, the existing per-tribute rows that their form reports as no
    // longer backed by a DividaTributo.
    @JsonIgnore
    public List<DividaFormaPagamentoTributo> getAllDividaFormaPagamentoTributoRemovido() {
        var tributosRemovidos = new ArrayList<DividaFormaPagamentoTributo>();
        this.getFormasPagamento().forEach(dividaFormaPagamento ->
                dividaFormaPagamento.getFormasPagamentoTributo().forEach(dividaFormaPagamentoTributo -> {
                    if (!dividaFormaPagamento.existeDividaFormaPagamentoTributoDividaTributo(dividaFormaPagamentoTributo)) {
                        tributosRemovidos.add(dividaFormaPagamentoTributo);
                    }
                })
        );
        return tributosRemovidos;
    }

    @JsonIgnore
    public List<DividaFormaPagamentoTributo> getAllDividaFormaPagamentoTributo(List<DividaFormaPagamentoTributo> removidos) {
        var dividaTributos = this.getFormasPagamento().stream()
                .map(DividaFormaPagamento::getFormasPagamentoTributo)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // Exclusion matches on the tributo, not on the row, so one removed row for tributo X hides
        // X's rows under every payment form. A null or empty list returns all rows.
        if (nonNull(removidos) && !removidos.isEmpty()) {
            return dividaTributos.stream()
                    .filter(dividaTributo -> removidos.stream()
                            .noneMatch(removido -> removido.getTributo().equals(dividaTributo.getTributo()))
                    ).collect(Collectors.toList());
        }

        return dividaTributos;
    }

    @JsonIgnore
    public void clearDividaFormaPagamentoTributos() {
        this.getFormasPagamento().stream()
                .forEach(formaPagamento -> formaPagamento.getFormasPagamentoTributo().clear());
    }

    @JsonIgnore
    public List<FormaPagamento> getFormasPagamentoRecalculo(LocalDate dataPrimeiroVencimento) {
        // Parcelado forms are always kept; cota única forms are kept only if they have a due date
        // in the same calendar year as the given date; other types are dropped. A null date throws
        // once a cota única form with a due date is reached.
        return formasPagamento.stream()
                .filter(dfp -> (COTA_UNICA.equals(dfp.getFormaPagamento().getTipoFormaPagamento())
                        && nonNull(dfp.getVencimento())
                        && dfp.getVencimento().getYear() == dataPrimeiroVencimento.getYear()) || PARCELADO.equals(
                                dfp.getFormaPagamento().getTipoFormaPagamento()))
                .map(DividaFormaPagamento::getFormaPagamento)
                .collect(Collectors.toList());
    }

    @JsonIgnore
    public Boolean temGrupoVencimentoComValorDebitoConfigurado() {
        // A null group value counts as zero, so only a strictly positive value makes this true.
        return gruposVencimento.stream()
                .anyMatch(gv -> ofNullable(gv.getValorTotalDebito()).orElse(ZERO).compareTo(ZERO) > 0);
    }

    @JsonIgnore
    public DividaGrupoVencimento getGrupoVencimentoByValorMaximo(BigDecimal valorTotalDebito) {
        Comparator<DividaGrupoVencimento> valorDebitoTotalDebitoComparator = Comparator
                .comparing(item -> ofNullable(item.getValorTotalDebito()).orElse(ZERO));
        Comparator<DividaGrupoVencimento> gvComparator = Comparator
                .comparing(item -> item.getId().getGrupoVencimento());

        // Keeps groups whose value (null as zero) is at least the given total, then takes the one
        // with the highest value, with ties going to the lowest grupoVencimento. With groups
        // A=100, B=500, C=null and total 80, A and B qualify and B is returned. When none qualify,
        // the first group in @OrderBy order is returned. An empty list throws from getFirst, and a
        // null total throws on comparison.
        return gruposVencimento.stream()
                .filter(gv -> ofNullable(gv.getValorTotalDebito()).orElse(ZERO).compareTo(valorTotalDebito) >= 0)
                .min(valorDebitoTotalDebitoComparator.reversed().thenComparing(gvComparator))
                .orElse(gruposVencimento.getFirst());
    }
}
