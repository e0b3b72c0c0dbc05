/*
 * Persists one CIB batch on table TRIBLOTECIB: its filter, status, who ran the simulation and
 * when, optional exclusion and sending stamps, and the batch job execution behind each run, with
 * items linked through LoteCibItem.lote.
 */
package br.com.ralronex.tributos.domain.lotecib;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.enums.lotecib.SituacaoLoteCib;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "TRIBLOTECIB")
@Data
@NoArgsConstructor
public class LoteCib implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBLOTECIB", applyOnMerge = true)
    private Long id;
    @Column(nullable = false)
    private String filtro;
    @Column(name = "datasimulacao", nullable = false)
    private LocalDate dataSimulacao;
    @Column(name = "usuariosimulacao", nullable = false)
    private String usuarioSimulacao;
    @Column(name = "dataexclusao")
    private LocalDate dataExclusao;
    @Column(name = "usuarioexclusao")
    private String usuarioExclusao;
    /**
     * Stored as the enum constant's name, so renaming a SituacaoLoteCib constant leaves existing
     * rows unreadable.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private SituacaoLoteCib situacao;
    /**
     * Starts as FALSE on every new instance; with no Column annotation it maps to a column named
     * after the field.
     */
    private Boolean excluido = Boolean.FALSE;
    @ManyToOne
    @JoinColumn(name = "idjobsimulacao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionSimulacao;
    @Column(name = "dataenvio")
    private LocalDate dataEnvio;
    @Column(name = "usuarioenvio")
    private String usuarioEnvio;
    @ManyToOne
    @JoinColumn(name = "idjobenvio", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionEnvio;
    /**
     * Every operation cascades to the items, and removing one from this list deletes its row; the
     * foreign key is written only from LoteCibItem.lote, so adding an item here without setting
     * that field leaves it unlinked.
     */
    @OneToMany(mappedBy = "lote", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<LoteCibItem> itens = new ArrayList<>();

}
