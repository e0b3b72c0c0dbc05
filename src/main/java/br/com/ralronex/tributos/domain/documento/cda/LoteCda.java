/*
 * Entity for a CDA lot, recording simulation, generation and printing data, situation, filter and
 * its items. A delete is turned into an update that sets excluido to 'S', and the Where clause
 * loads only rows with excluido = 'N', so deleted lots drop out of queries. The helper methods
 * derive totals, the next item sequence and the cancellation state from the items currently
 * loaded.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.SQLDelete;
import org.hibernate.annotations.Where;
import org.hibernate.validator.constraints.Length;

@Entity
@SQLDelete(sql = "UPDATE triblotecda SET excluido = 'S' WHERE id = ? ")
@Where(clause = "excluido = 'N'")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "triblotecda")
public class LoteCda implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTECDA")
    private Long id;

    @NotNull
    private LocalDate dataSimulacao;

    private LocalDate dataGeracao;

    @NotNull
    @Length(max = 250)
    private String usuario;

    @Length(max = 250)
    private String usuarioGeracao;

    @NotNull
    private SituacaoLoteCda situacao;

    /**
     * Counted in the database by lot id on load, independently of the in-memory itens list.
     */
    @Formula("(SELECT COUNT(i.id) FROM TRIBLOTECDAITEM i WHERE i.IDLOTECDA = ID)")
    private Long quantidadeCdas;

    @NotNull
    private String filtro;

    @JsonIgnore
    @OneToMany(mappedBy = "lote", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LoteCdaItem> itens = new ArrayList<>();
    private Boolean excluido = Boolean.FALSE;
    private LocalDate dataImpressao;
    private UUID idArquivoImpressao;

    @Length(max = 250)
    private String usuarioImpressao;

    @ManyToOne
    @JoinColumn(name = "idjobsimulacao", referencedColumnName = "job_execution_id")
    private BatchJobExecution batchJobExecutionSimulacao;

    /**
     * Sets the back-reference on each item and then lets the item do the same for its own
     * children. Call this before saving a lot assembled with items, because the item side owns the
     * lote foreign key.
     */
    @JsonIgnore
    public void setChildrenId() {
        itens.forEach(loteCdaItem -> {
            loteCdaItem.setLote(this);
            loteCdaItem.setChildrenId();
        });
    }

    @JsonIgnore
    public BigDecimal getValorTotal() {
        // Sums each item's calculateValorTotal starting from zero, so a lot without items totals
        // 0.
        return this.itens.stream()
                .map(LoteCdaItem::calculateValorTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @JsonIgnore
    public Long getItemNextSequence() {
        // Takes the highest existing sequence plus one; for example, sequences 1, 2 and 5 give 6,
        // and an empty lot gives 1.
        return this.itens.stream()
                .map(LoteCdaItem::getSequencia)
                .max(Long::compare)
                .map(max -> max + 1L)
                .orElse(1L);
    }

    @JsonIgnore
    public boolean areAllCdasCancelados() {
        // Checks whether each item's document is cancelled; allMatch returns true for a lot with
        // no items.
        return this.itens.stream()
                .map(LoteCdaItem::getDocumento)
                .allMatch(Documento::getCancelado);
    }
}
