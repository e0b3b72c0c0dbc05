/*
 * Composite key for one item of an AtualizacaoDireta, pairing the parent with a
 * DebitoParcelaTributo through two join columns. Lombok @Data builds equals and hashCode from both
 * references, so two keys are equal only when both references are equal.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class AtualizacaoDiretaItemID implements Serializable {

    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idatualizacaodireta")
    private AtualizacaoDireta atualizacaoDireta;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

}
