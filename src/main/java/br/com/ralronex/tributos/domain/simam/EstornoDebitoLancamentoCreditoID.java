/*
 * Embeddable composite key of two lazy many-to-one references. @Data derives equals and hashCode
 * from both, and JPA requires the key to be Serializable.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Embeddable
@Data
public class EstornoDebitoLancamentoCreditoID implements Serializable {

    /**
     * Queries must use the field name idTceInscCreditoDAEst, while the join column is
     * idtcelanccreditoest.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcelanccreditoest",referencedColumnName = "idtcelanccreditoest")
    private EstornoLancamentoCredito idTceInscCreditoDAEst;

    /**
     * No referenced column is named, so this joins to the primary key of DebitoParcelaTributo.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo idDebitoParcelaReceita;

}
