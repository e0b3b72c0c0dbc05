/*
 * Serves as the embeddable composite key of a deduction-to-credit link: a lazy join to
 * DeducaoCredito plus the raw ids of a credit item and an installment.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
public class DeducaoCreditoCreditoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcededucaocredito", referencedColumnName = "idtcededucaocredito")
    private DeducaoCredito deducaoCredito;

    /**
     * Without onlyExplicitlyIncluded the ranks only set comparison order: this rank-2 field is
     * checked before the rank-1 id, and the unranked deducaoCredito still counts, last.
     */
    @EqualsAndHashCode.Include(rank = 2)
    @Column(name = "idcreditocontribuinteitem")
    private Long creditoContribuinteItem;

    @EqualsAndHashCode.Include(rank = 1)
    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;
}
