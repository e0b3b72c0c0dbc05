/*
 * Holds one tax calculation run for an exercise year over a set of debts, persisted with JPA.
 * parseResultados turns engine results into CalculoCadastro rows, one per cadastro and debt,
 * nesting grouped cadastros under their parent. The buildFilter methods turn the stored cadastro
 * filter and the debt type into SQL condition fragments on cadastrogeral. The entity also records
 * users and dates per stage, links to batch job executions, and owns its payment forms, which
 * replaceAllCalculoFormaPagamento swaps out.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.CalculoFormaPagamentoDTO;
import br.com.ralronex.tributos.util.MultiValueFilter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

/**
 * Cálculo.
 */
@Table(name = "calculo")
@Entity
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class Calculo implements EloEntity<Long> {

    /**
     * Key values come from sequence seq_calculo through the EloSequence annotation.
     */
    @Id
    @EloSequence(sequenceName = "seq_calculo")
    private Long id;

    @Enumerated(EnumType.STRING)
    private TipoCalculo tipo;

    @Enumerated(EnumType.STRING)
    private SituacaoCalculo situacao;

    @NotNull
    private Long exercicio;

    /**
     * Eager, so debts load with every Calculo; parseResultados and getFiltroDivida iterate this
     * list directly.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "calculo_divida", joinColumns = @JoinColumn(name = "idcalculo"),
            inverseJoinColumns = @JoinColumn(name = "iddivida"))
    private List<Divida> dividas = new ArrayList<>();

    /**
     * Must be set before buildFilterCadastros runs, because that method calls tipoDivida.equals
     * through the single-argument lookup.
     */
    private TipoDivida tipoDivida;

    /**
     * Raw filter text that the no-argument buildFilterCadastros passes to MultiValueFilter.
     */
    @Column(length = 400)
    private String filtroCadastro;

    private LocalDate dataCalculo;
    private LocalDate dataLancamento;

    @Column(length = 250)
    private String usuario;

    @Column(length = 250)
    private String usuarioGeracaoDebito;

    @Column(length = 200)
    private String observacao;

    private LocalDate dataGeracaoDebito;

    @Column(length = 250)
    private String usuarioCancelamento;

    private LocalDate dataCancelamento;

    /**
     * New instances start as not constituted rather than null.
     */
    private Boolean constituido = Boolean.FALSE;

    /**
     * Owned by CalculoCadastro.calculo; with cascade ALL and orphanRemoval, dropping an entry from
     * this list deletes its row on flush. The ignored property stops JSON from looping back into
     * this Calculo.
     */
    @JsonIgnoreProperties({"calculo"})
    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "calculo")
    private List<CalculoCadastro> cadastros = new ArrayList<>();

    /**
     * Kept out of JSON; replaceAllCalculoFormaPagamento clears and refills this same list instance
     * so orphanRemoval can delete the old rows.
     */
    @JsonIgnore
    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "calculo")
    private List<CalculoFormaPagamento> formasPagamento = new ArrayList<>();

    /**
     * Each of the three job links joins on job_execution_id of the batch execution table.
     */
    @ManyToOne
    @JoinColumn(name = "idjobsimulacao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionSimulacao;

    @ManyToOne
    @JoinColumn(name = "idjobdebito", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionDebito;

    @ManyToOne
    @JoinColumn(name = "idjobcarne", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionCarne;

    /**
     * Read-only count computed by a subquery when the entity loads; it is never written back.
     */
    @Formula(value = "( select count(*) from calculocadastro calculocadastro where calculocadastro.calculo = id ) ")
    private Long totalCadastros;

    /**
     * Counts only cadastros that have at least one calculoinconsistencia row.
     */
    @Formula(value = "( select count(*) from calculocadastro calculocadastro where calculocadastro.calculo = id " +
            " and exists (select 1" +
            "              from calculoinconsistencia calculoinconsistencia" +
            "             where calculoinconsistencia.calculocadastro = calculocadastro.id) )")
    private Long totalCadastrosComInconsistencia;

    /**
     * Crosses every result root with every debt, so 3 roots and 2 debts give up to 6 entries. Only
     * entries whose calculou() is TRUE are kept; null or false are dropped. The list is returned,
     * not added to cadastros.
     */
    public List<CalculoCadastro> parseResultados(List<CadastroCalculoRoot<Long>> result,
            BigDecimal parametroIsencaoValorMaximoReducao) {

        List<CalculoCadastro> resultadoPorCadastroDivida = new ArrayList<>();
        result.forEach(root -> getDividas().forEach(divida -> {
            CalculoCadastro cadastro = parseResultado(root, divida, parametroIsencaoValorMaximoReducao);
            if (Boolean.TRUE.equals(cadastro.calculou())) {
                resultadoPorCadastroDivida.add(cadastro);
            }
        }));
        return resultadoPorCadastroDivida;
    }

    /**
     * Recursive: grouped children are parsed with the same debt, at any depth, and attached only
     * if they calculated. The parent is returned either way, and the caller decides whether to
     * keep it.
     */
    private CalculoCadastro parseResultado(CadastroCalculoRoot<Long> root, Divida divida,
            BigDecimal parametroIsencaoValorMaximoReducao) {
        CalculoCadastro cadastro = CalculoCadastro.from(root, divida, parametroIsencaoValorMaximoReducao);
        // Each entry, nested ones included, gets its back-reference here, because every entry
        // passes through this method.
        cadastro.setCalculo(this);
        root.getEnglobados().forEach(englobado -> {
            CalculoCadastro cadastroEnglobado = parseResultado(englobado, divida, parametroIsencaoValorMaximoReducao);
            if (Boolean.TRUE.equals(cadastroEnglobado.calculou())) {
                cadastro.getCadastrosEnglobados().add(cadastroEnglobado);
            }
        });
        return cadastro;
    }

    /**
     * Returns the cadastro ids that have inconsistencies as a comma list such as "10,42". Entries
     * without a cadastro are skipped, and the result is "" when none match.
     */
    public String filterCadastrosInconsistentes() {
        return getCadastros().stream()
                .filter(calculoCadastro -> Objects.nonNull(calculoCadastro.getCadastro()) && calculoCadastro.hasInconsistencia())
                .map(calculoCadastro -> calculoCadastro.getCadastro().getId().toString())
                .collect(Collectors.joining(","));
    }

    public String buildFilterCadastrosById(String cadastros) {
        return MultiValueFilter.generateFilters(cadastros, "cadastrogeral.idkey");
    }

    public String buildFilterCadastros() {
        return buildFilterCadastros(getFiltroCadastro());
    }

    /**
     * Filters on cadastrogeral.cadastrogeral, then adds the cadastro type. IPTU gives "= 1", and
     * ISS_FIXO or ALVARA give "= 2". Any other debt type makes the lookup throw
     * EloValidationException.
     */
    public String buildFilterCadastros(String cadastrosFiltrados) {
        StringBuilder filtro = new StringBuilder();
        filtro.append(MultiValueFilter.generateFilters(cadastrosFiltrados, "cadastrogeral.cadastrogeral"));
        if (TipoCadastro.IMOBILIARIO.equals(getTipoCadastroByTipoDivida(tipoDivida))) {
            filtro.append(" and cadastrogeral.tipocadastro = 1");
        } else if (TipoCadastro.MOBILIARIO.equals(getTipoCadastroByTipoDivida(tipoDivida))) {
            filtro.append(" and cadastrogeral.tipocadastro = 2");
        }
        return filtro.toString();
    }

    /**
     * IPTU is always imobiliário; tipoCadastro is only consulted for ITBI, where imobiliário maps
     * to IMOBILIARIO and rural to RURAL. Any other combination, including ITBI with another
     * cadastro type, throws EloValidationException.
     */
    public static TipoCadastro getTipoCadastroByTipoDivida(TipoDivida tipoDivida, TipoCadastro tipoCadastro) {
        if (tipoDivida.equals(TipoDivida.IPTU) || (tipoDivida.equals(TipoDivida.ITBI) && tipoCadastro.isImobiliario())) {
            return TipoCadastro.IMOBILIARIO;
        } else if (TipoDivida.ISS_FIXO.equals(tipoDivida) || TipoDivida.ALVARA.equals(tipoDivida)) {
            return TipoCadastro.MOBILIARIO;
        } else if (tipoDivida.equals(TipoDivida.ITBI) && tipoCadastro.isRural()) {
            return TipoCadastro.RURAL;
        } else {
            throw new EloValidationException(
                    String.format("Não há implementação de cálculo para o tipo de dívida %s.", tipoDivida));
        }
    }

    /**
     * Unlike the two-argument form, ITBI is not resolved here and throws EloValidationException.
     */
    public static TipoCadastro getTipoCadastroByTipoDivida(TipoDivida tipoDivida) {
        if (tipoDivida.equals(TipoDivida.IPTU)) {
            return TipoCadastro.IMOBILIARIO;
        } else if (TipoDivida.ISS_FIXO.equals(tipoDivida) || TipoDivida.ALVARA.equals(tipoDivida)) {
            return TipoCadastro.MOBILIARIO;
        } else {
            throw new EloValidationException(
                    String.format("Não há implementação de cálculo para o tipo de dívida %s.", tipoDivida));
        }
    }

    /**
     * Debt numbers sorted ascending and joined with ", ", e.g. "3, 7"; no debts yields "".
     */
    public String getFiltroDivida() {
        return dividas.stream()
                .sorted(Comparator.comparing(Divida::getDivida))
                .map(divida -> divida.getDivida().toString())
                .collect(Collectors.joining(", "));
    }

    /**
     * True only when the lot is generated or carnê generation failed, and no payment form exists
     * yet. It is ignored in JSON despite the getter name.
     */
    @JsonIgnore
    public boolean getNecessitaConfigurarFormasPagamento() {
        return (SituacaoCalculo.LOTE_GERADO.equals(getSituacao()) || SituacaoCalculo.ERRO_GERACAO_CARNE.equals(getSituacao()))
                && getFormasPagamento().isEmpty();
    }

    public void replaceAllCalculoFormaPagamento(List<CalculoFormaPagamentoDTO> formasPagamento) {
        // Clears in place instead of assigning a new list, so Hibernate keeps tracking the
        // collection and orphanRemoval deletes the replaced rows.
        getFormasPagamento().clear();
        formasPagamento.forEach(formaPagamentoDTO -> getFormasPagamento().add(formaPagamentoDTO.toEntity(this)));
    }
}
