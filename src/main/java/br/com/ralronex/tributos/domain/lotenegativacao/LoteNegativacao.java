/*
 * Maps one negativação batch to table TRIBLOTENEGATIVACAO and records each stage it goes through:
 * simulation, generation, registration, exclusion of the registration and exclusion of the batch.
 * Each stage has its own date and user columns, and four stages also link to a BatchJobExecution
 * row by its job_execution_id. Items belong to the batch and are saved and removed with it. The
 * batch total is computed from the items when read.
 */
package br.com.ralronex.tributos.domain.lotenegativacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;
import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields, including the
 * item list.
 */
@Data
@Entity
@Table(name = "TRIBLOTENEGATIVACAO")
public class LoteNegativacao implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBLOTENEGATIVACAO", applyOnMerge = true)
    private Long id;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "convenionegativacao")
    private ConvenioNegativacao convenioNegativacao;
    /**
     * Only the simulation date and user are mandatory here; the other stage dates and users may be
     * null.
     */
    @Column(name = "datasimulacao", nullable = false)
    private LocalDate dataSimulacao;
    @Column(name = "usuariosimulacao", nullable = false)
    private String usuarioSimulacao;
    @Column(name = "datageracaonegativacao")
    private LocalDate dataGeracaoNegativacao;
    @Column(name = "usuariogeracaonegativacao")
    private String usuarioGeracaoNegativacao;
    @Column(name = "dataregistronegativacao")
    private LocalDate dataRegistroNegativacao;
    @Column(name = "usuarioregistronegativacao")
    private String usuarioRegistroNegativacao;
    @Column(name = "dataexclusaoregistro")
    private LocalDate dataExclusaoRegistroNegativacao;
    @Column(name = "usuarioexclusaoregistro")
    private String usuarioExclusaoRegistroNegativacao;
    @Column(name = "dataexclusaolote")
    private LocalDate dataExclusaoLote;
    @Column(name = "usuarioexclusaolote")
    private String usuarioExclusaoLote;
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private SituacaoLoteNegativacao situacao;
    @Column(nullable = false)
    private String filtro;
    /**
     * New instances start as FALSE; the column has no not-null constraint.
     */
    private Boolean excluido = Boolean.FALSE;
    @ManyToOne
    @JoinColumn(name = "idjobsimulacao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionSimulacao;
    @ManyToOne
    @JoinColumn(name = "idjobgeracaonegativacao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionGeracaoNegativacao;
    @ManyToOne
    @JoinColumn(name = "idjobregistronegativacao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionRegistroNegativacao;
    @ManyToOne
    @JoinColumn(name = "idjobexclusaonegativacao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionExclusaoNegativacao;

    /**
     * The item's lote field owns the relation, so each item must point back to this batch. Every
     * operation cascades to the items, and orphanRemoval deletes items dropped from this list.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "lote", orphanRemoval = true)
    private List<LoteNegativacaoItem> itens = new ArrayList<>();

    /**
     * Left out of JSON because the value is derived, and reading it loads every item.
     */
    @JsonIgnore
    public BigDecimal getValorTotal(){
        // Sums each item's total starting from zero, so an empty batch gives 0, and items of 10.50
        // and 4.50 give 15.00. An item with a null total makes BigDecimal.add throw.
        return this.getItens().stream().map(LoteNegativacaoItem::getValorTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
