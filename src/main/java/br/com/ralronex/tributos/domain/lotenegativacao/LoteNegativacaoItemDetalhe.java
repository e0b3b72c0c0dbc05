/*
 * JPA entity for one row of TRIBLOTENEGATIVACAOITEMDETALHE: a single DebitoParcelaTributo placed
 * under a LoteNegativacaoItem, with its principal, interest, fine and correction amounts.
 * getValorTotal adds these four amounts, and the parent item adds up those totals to get its own.
 */
package br.com.ralronex.tributos.domain.lotenegativacao;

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

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "TRIBLOTENEGATIVACAOITEMDETALHE")
@Data
@NoArgsConstructor
public class LoteNegativacaoItemDetalhe implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05TRIBLOTENEGATITEMDET", applyOnMerge = true)
    private Long id;

    /**
     * This is the owning side of the item's itensDetalhe mapping and fills the itemlote column. It
     * is left out of equals, hashCode, toString and JSON.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "itemlote")
    private LoteNegativacaoItem item;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

    /**
     * Each of the four amounts starts as ZERO on new instances, but a setter or a database NULL
     * can still leave it null.
     */
    @Column(name = "valorprincipal")
    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    @Column(name = "valorjuros")
    private BigDecimal valorJuros = BigDecimal.ZERO;

    @Column(name = "valormulta")
    private BigDecimal valorMulta = BigDecimal.ZERO;

    @Column(name = "valorcorrecao")
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    /**
     * Null amounts are skipped and the result is never null. For example, principal 100, interest
     * null, fine 2 and correction 1.5 give 103.5.
     */
    @JsonIgnore
    public BigDecimal getValorTotal() {
        return Stream.of(valorPrincipal, valorJuros, valorMulta, valorCorrecao)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

}
