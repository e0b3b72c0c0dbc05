/*
 * Composite embedded key that identifies a row by the pair of a LancamentoCredito and a
 * DebitoParcelaTributo, each a lazy many-to-one join. Lombok generates getters, toString and
 * equals/hashCode over both references. The class has no class-level @Setter, so both setters are
 * written out by hand.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@NoArgsConstructor
@EqualsAndHashCode
@Embeddable
public class LancamentoCreditoTributoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcelanccredito", referencedColumnName = "idtcelanccredito")
    private LancamentoCredito lancamentoCredito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

    @JsonIgnore
    public void setLancamentoCredito(final LancamentoCredito lancamentoCredito) {
        this.lancamentoCredito = lancamentoCredito;
    }

    public void setDebitoParcelaTributo(final DebitoParcelaTributo debitoParcelaTributo) {
        this.debitoParcelaTributo = debitoParcelaTributo;
    }
}
