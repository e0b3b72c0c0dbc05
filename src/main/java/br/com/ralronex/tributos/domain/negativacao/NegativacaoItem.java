/*
 * Maps one debt-installment line of a negativação to its table, holding the link to its parent
 * Negativacao, the DebitoParcelaTributo it refers to and four amount components that start at
 * zero. The total is derived on read from those components rather than stored, and identity rests
 * on the database id alone.
 */
package br.com.ralronex.tributos.domain.negativacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.stream.Stream;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Items da Negativação de dívida
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@Entity
@Table(name = "TRIBNEGATIVACAOITEM")
public class NegativacaoItem implements EloEntity<Long> {

    /**
     * Filled from the named sequence, also when the entity is merged.
     */
    @Id
    @EloSequence(sequenceName = "S05TRIBNEGATIVACAOITEM", applyOnMerge = true)
    private Long id;

    /**
     * Kept out of JSON, the metamodel and toString, so printing an item does not reach into its
     * lazily loaded parent.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "negativacao")
    @ToString.Exclude
    private Negativacao negativacao;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

    @Column(name = "valorprincipal")
    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    @Column(name = "valorjuros")
    private BigDecimal valorJuros = BigDecimal.ZERO;

    @Column(name = "valormulta")
    private BigDecimal valorMulta = BigDecimal.ZERO;

    @Column(name = "valorCorrecao")
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    /**
     * Sums principal, interest, fine and correction, skipping any set to null; e.g. 100 + 5 + 2 +
     * null gives 107.
     */
    @JsonIgnore
    public BigDecimal getValorTotal() {
        return Stream.of(valorPrincipal, valorJuros, valorMulta, valorCorrecao)
          .filter(Objects::nonNull)
          .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NegativacaoItem)) {
            return false;
        }
        // Equal only to the same instance or to another item sharing a non-null id, so unsaved
        // items equal only themselves.
        return id != null && Objects.equals(id, ((NegativacaoItem) o).getId());
    }

    @Override
    public int hashCode() {
        // Constant per class, so the hash stays the same when the id is assigned on persist.
        return NegativacaoItem.class.hashCode();
    }

}
