/*
 * Maps one row of TRIBAUTOINFRACAOFISCAL to a JPA entity: the amounts, dates, process references
 * and linked records of an infraction notice. Hibernate loads it and Lombok supplies its
 * accessors. The three child lists (debts, penalties, history entries) are saved and deleted along
 * with it. Three methods compute values that are not stored: the total owed, the sum of the
 * penalties, and the next history sequence number.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import static java.math.BigDecimal.ZERO;
import static org.hibernate.annotations.NotFoundAction.IGNORE;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoRecursoAdministrativo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.NotFound;

/**
 * DynamicInsert and DynamicUpdate make Hibernate build its SQL per statement. An insert names only
 * the non-null fields, and an update names only the fields that changed. A column left null on
 * insert can therefore take its database default.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Table(name = "TRIBAUTOINFRACAOFISCAL")
@Entity
@DynamicInsert
@DynamicUpdate
public class AutoInfracao implements EloEntity<Long> {

    /**
     * The key lives in column idautoinfracaofiscal and is tied to the sequence named in
     * EloSequence.
     */
    @Id
    @EloSequence(sequenceName = "s05IdAutoInfracaoFiscal")
    @Column(name = "idautoinfracaofiscal")
    private Long id;

    private Long entidade;

    private Long exercicio;

    private Long autoInfracaoFiscal;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tipoautoinfracao")
    private TipoAutoInfracao tipoAutoInfracao;

    /**
     * The monetary fields start at ZERO, so a freshly built instance can be totalled by
     * getValorTotal without hitting a null operand.
     */
    private BigDecimal valorAuto = ZERO;

    private LocalDate data;

    @Column(name = "dataentfisc")
    private LocalDate dataEntregaNotificacao;

    private LocalDate dataRetorno;

    private Long exercicioProcesso;

    private Long idProcesso;

    private LocalDate dataInicial;

    private LocalDate dataFim;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idnotificacaofiscalizacao")
    private NotificacaoFiscalizacao notificacao;

    /**
     * This is a composite join: tipocadastro and cadastrogeral together must match a CadastroGeral
     * row.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"), @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral")})
    private CadastroGeral cadastroGeral;

    private String usuario;

    private String mesesNaoRecolhido;

    private String servicosExecutados;

    private String itensListaServico;

    private String documentosExaminados;

    @Column(name = "situacaoautoinfracao")
    private SituacaoAutoInfracao situacao;

    private BigDecimal valorMulta = ZERO;

    private BigDecimal valorJuros = ZERO;

    private BigDecimal valorCorrecao = ZERO;

    private BigDecimal valorMultaFiscal = ZERO;

    private LocalDateTime dataSituacao;

    /**
     * Appeals are held in two fixed slots, suffixes 1 and 2. Each slot has its own date,
     * situation, process year and process id columns.
     */
    @Column(name = "datara1")
    private LocalDate dataRecursoAdministrativo1;

    @Column(name = "situacaora1")
    private SituacaoRecursoAdministrativo situacaoRecursoAdministrativo1;

    @Column(name = "exercicioprocra1")
    private Long exercicioProcessoRecursoAdministrativo1;

    @Column(name = "idprocessora1")
    private Long idProcessoRecursoAdministrativo1;

    @Column(name = "datara2")
    private LocalDate dataRecursoAdministrativo2;

    @Column(name = "situacaora2")
    private SituacaoRecursoAdministrativo situacaoRecursoAdministrativo2;

    @Column(name = "exercicioprocra2")
    private Long exercicioProcessoRecursoAdministrativo2;

    @Column(name = "idprocessora2")
    private Long idProcessoRecursoAdministrativo2;

    private LocalDate dataCarta;

    /**
     * The Debito join mixes formulas and columns. The formula parts (entidade, tipoCadastro,
     * cadastroGeral) only read columns that are written through other fields. Setting debito
     * therefore writes only exercicioDebito, guiaRecolhimento and subdivida, and the other three
     * join values must already match the target row.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioDebito", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "tipoCadastro", referencedColumnName = "tipoCadastro")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "cadastroGeral", referencedColumnName = "cadastroGeral")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "guiaRecolhimento", referencedColumnName = "guiaRecolhimento")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"))})
    private Debito debito;

    /**
     * No fetch type is given, so this ManyToOne loads eagerly with the notice. Both fiscal and
     * tipofiscal must match.
     */
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "fiscal", referencedColumnName = "fiscal"), @JoinColumn(name = "tipofiscal", referencedColumnName = "tipofiscal")})
    private Fiscal fiscal;

    private String observacao;

    private Long pessoaFiscal;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
    private Pessoa pessoa;

    private LocalDate dataVencimento;

    private Long numeroParcela;

    /**
     * The penalty is looked up in the notice's own entidade and exercicio. Only the penalidade
     * column is written through this association, and it loads eagerly.
     */
    @ManyToOne
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "penalidade", referencedColumnName = "penalidade"))})
    private Penalidade penalidade;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcontencioso", referencedColumnName = "idcontencioso")
    private Contencioso contencioso;

    @Column(name = "exercicioprocdesconto")
    private Long exercicioProcessoDesconto;

    private Long idProcessoDesconto;

    private BigDecimal descontoAuto = ZERO;

    private Boolean denunciaExpontanea = Boolean.FALSE;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "motivodesconto", referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoDesconto;

    private Long exercicioCancelamento;

    private Long idProcessoCancelamento;

    /**
     * This joins on MotivoDeducao's motivodesconto column, just like motivoDesconto. NotFound
     * IGNORE leaves the field null when no matching row exists, where Hibernate would otherwise
     * throw an exception.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "motivocancelamento", referencedColumnName = "motivodesconto")
    @NotFound(action = IGNORE)
    private MotivoDeducao motivoCancelamento;

    private String observacaoCancelamento;

    private String usuarioExterno;

    private Long exercicioProcessoProcon;

    private Long processoProcon;

    /**
     * The project uses the notice's entidade plus its own exercicioprojeto and projeto columns.
     * The project year can therefore differ from the notice year.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioprojeto", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "projeto", referencedColumnName = "projeto"))})
    private Projeto projeto;

    private Long exercicioProcessoAutorDesconto;

    private Long processoAutorDesconto;

    @Column(name = "datalimetenotificacao")
    private LocalDate dataLimiteNotificacao;

    /**
     * Unlike denunciaExpontanea, this has no default and stays null until set. With DynamicInsert,
     * a null value is left out of the INSERT.
     */
    private Boolean gerarDebito;

    private Long idDebito;

    private Long tipoTipoAutoInfracao;

    @Column(name = "tipotipoautoinfracao_descr")
    private String tipoTipoAutoInfracaoDecricao;

    private Long exercicioProcesso156;

    private Long processo156;

    private LocalDate dataProcesso156;

    private BigDecimal valorCreditoImposto = ZERO;

    private BigDecimal valorCreditoCorrecao = ZERO;

    private BigDecimal valorAutoAux = ZERO;

    private String processoProconFA;

    private Long tipoProcesso;

    private String processoSei;

    private String processoSeiCancelamento;

    /**
     * mappedBy means the child's autoInfracao field owns the foreign key, so each child added must
     * point back to this notice. orphanRemoval deletes a child's row once it is removed from the
     * list.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "autoInfracao")
    private List<AutoInfracaoDebito> debitos = new ArrayList<>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "autoInfracao")
    private List<AutoInfracaoPenalidade> penalidades = new ArrayList<>();

    /**
     * The history list is sorted by sequencia, highest first, only when Hibernate loads it.
     * Entries added in memory keep their insertion position.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "autoInfracao")
    @OrderBy("sequencia desc")
    private List<AutoInfracaoHistorico> historicos = new ArrayList<>();

    /**
     * The total is auto plus interest, fine and correction, minus both credits, plus the penalty
     * sum. valorMultaFiscal, descontoAuto and valorAutoAux are not included. For example, 1000 +
     * 50 + 100 + 20 - 30 - 10 + 40 gives 1170.
     */
    public BigDecimal getValorTotal() {
        return getValorAuto()
                  .add(getValorJuros())
                  .add(getValorMulta())
                  .add(getValorCorrecao())
                  .subtract(getValorCreditoImposto())
                  .subtract(getValorCreditoCorrecao())
                  .add(getValorPenalidades());
    }

    /**
     * Adds every penalty's value, starting from ZERO, so an empty list yields ZERO. Reading the
     * list may trigger a lazy load of the penalties.
     */
    public BigDecimal getValorPenalidades() {
        return penalidades.stream()
                          .map(AutoInfracaoPenalidade::getValor)
                          .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Takes the largest sequencia among the history entries and adds one; with no entries the
     * result is 1. Sequences 1, 3 and 2 give 4. Using max rather than the first element keeps the
     * result right even when entries added in memory break the load order.
     */
    public Long getProximaSequenciaHistorico() {
        return historicos.stream().map(historico -> historico.getId().getSequencia()).max(Long::compareTo)
                .orElse(0L) + 1L;
    }
}
