/*
 * JPA entity for one row of an adjustment batch, kept in tribloteparcreajusteitem. Each row links
 * its batch to one Parcelamento and records the row's status, the percentage applied, the year and
 * month, and a message. Equality, hash and toString use only id, so they never load the lazy
 * associations.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.parcelamento.SituacaoReajusteParcelamentoLoteItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "tribloteparcreajusteitem")
@Data
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class LoteParcelamentoReajusteItem implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idloteparcreajusteitem")
    @EloSequence(sequenceName = "S05IDLOTEPARCREAJUSTEITEM", applyOnMerge = true)
    private Long id;

    /**
     * This is the owning side of the batch relation and writes idloteparcreajuste. It is hidden
     * from JSON because the batch already serialises its items, and a back-reference would
     * recurse.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idloteparcreajuste", referencedColumnName = "idloteparcreajuste")
    @JsonIgnore
    @MetaModelIgnore
    private LoteParcelamentoReajuste loteParcelamentoReajuste;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparcelamento")
    private Parcelamento parcelamento;

    /**
     * The field name differs from its column, situacao. The value is stored as the enum constant's
     * name, so renaming a constant leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "situacao")
    private SituacaoReajusteParcelamentoLoteItem situacaoReajusteParcelamentoLote;

    @NotNull
    private BigDecimal valorPercentAplicado = BigDecimal.ZERO;

    /**
     * The year is mandatory, while mes may be left null.
     */
    @NotNull
    private Long ano;

    private Long mes;

    private String mensagem;

}
