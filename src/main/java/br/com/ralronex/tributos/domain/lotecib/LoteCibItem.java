/*
 * Persists one item of a CIB batch on table TRIBLOTECIBITEM, tying a CadastroImobiliario to its
 * LoteCib with a required status, the cib value, a send error message and time, and pending
 * reasons kept in a separate table.
 */
package br.com.ralronex.tributos.domain.lotecib;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.enums.MotivoPendenciaCib;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "TRIBLOTECIBITEM")
@Data
@NoArgsConstructor
public class LoteCibItem implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBLOTECIBITEM", applyOnMerge = true)
    private Long id;
    /**
     * Owning side of LoteCib.itens; left out of JSON, metamodel, toString, equals and hashCode, so
     * walking a batch through its items never loops back to the batch.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "lote")
    private LoteCib lote;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cadastroimobiliario")
    private CadastroImobiliario cadastroImobiliario;
    private Long sequencia;
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private SituacaoItemLoteCib situacao;
    private String cib;
    @Column(name = "mensagemerroenvio")
    private String mensagemErroEnvio;
    /**
     * Holds a date and time, unlike the date-only dataEnvio of LoteCib.
     */
    @Column(name = "dataenvio")
    private LocalDateTime dataEnvio;
    /**
     * Each reason is a row in TRIBLOTECIBITEMMOTIVO keyed by column item and stored by enum name;
     * duplicates are kept, and with no order column mapped the order after reload is not fixed.
     */
    @ElementCollection
    @CollectionTable(name = "TRIBLOTECIBITEMMOTIVO", joinColumns = @JoinColumn(name = "item"))
    @Column(name = "motivo")
    @Enumerated(EnumType.STRING)
    private List<MotivoPendenciaCib> motivos = new ArrayList<>();

}
