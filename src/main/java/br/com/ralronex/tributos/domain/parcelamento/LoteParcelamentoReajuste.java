/*
 * JPA entity for a batch of installment-agreement adjustments, stored in tribloteparcreajuste with
 * its status, creating user, creation date, note, percentage and a list of item rows. The batch
 * owns its items: they are saved and deleted with it. A new batch is expected to come from
 * novoLote, which fills the creation date and the initial status.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.parcelamento.SituacaoReajusteParcelamentoLote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "tribloteparcreajuste")
@Data
public class LoteParcelamentoReajuste implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idloteparcreajuste")
    @EloSequence(sequenceName = "S05IDLOTEPARCELAMENTOREAJUSTE")
    private Long id;

    @Enumerated(EnumType.STRING)
    private SituacaoReajusteParcelamentoLote situacao;

    private String usuario;

    private LocalDate dataCriacao;

    /**
     * The item's loteParcelamentoReajuste field holds the foreign key, so each added item must
     * point back to this batch. Items dropped from the list are deleted, and JSON output skips the
     * back-reference to avoid a cycle.
     */
    @JsonIgnoreProperties("loteParcelamentoReajuste")
    @OneToMany(mappedBy = "loteParcelamentoReajuste", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<LoteParcelamentoReajusteItem> itens;

    private String observacao;

    private BigDecimal valorPercentualAjuste;

    private Long formaCorrecaoProcessar;

    /**
     * Sets dataCriacao to today's date on the system default clock and the status to CREATED. The
     * id and itens stay null, so callers must create the list before adding items.
     */
    public static LoteParcelamentoReajuste novoLote() {
        LoteParcelamentoReajuste lote = new LoteParcelamentoReajuste();
        lote.setDataCriacao(LocalDate.now());
        lote.setSituacao(SituacaoReajusteParcelamentoLote.CREATED);
        return lote;
    }

}
