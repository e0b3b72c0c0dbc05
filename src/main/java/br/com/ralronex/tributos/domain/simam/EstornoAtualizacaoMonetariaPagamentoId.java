/*
 * Embeddable composite key made of two lazy many-to-one references. Lombok @Data generates equals
 * and hashCode over both references, which JPA uses to compare key instances, and JPA requires
 * Serializable of embeddable ids.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.PagamentoDebito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;

@Embeddable
@Data
public class EstornoAtualizacaoMonetariaPagamentoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtceatualizamonecredest",referencedColumnName = "idtceatualizamonecredest")
    private EstornoAtualizacaoMonetariaCredito estornoAtualizacaoMonetariaCredito;

    /**
     * PagamentoDebito is joined through two columns, idpagamentobloqueto and
     * iddebitoparcelareceita, so both are listed, each naming its matching referenced column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns( {@JoinColumn(name = "idpagamentobloqueto",referencedColumnName = "idpagamentobloqueto"),
         @JoinColumn(name = "iddebitoparcelareceita",referencedColumnName = "iddebitoparcelareceita")})
    private PagamentoDebito pagamentoDebito;

}
