/*
 * Embeddable composite key made of two lazily loaded references: a monetary-update credit and a
 * payment debit, each joined through its own key columns. Lombok builds accessors, equals and
 * hashCode from both references, so two keys are equal only when both referenced objects are
 * equal.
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
public class AtualizacaoMonetariaPagamentoId implements Serializable {

    /**
     * Joined on the single idtceatualizamonecred column, and left out of JSON output and the
     * metamodel.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtceatualizamonecred", referencedColumnName = "idtceatualizamonecred")
    private AtualizacaoMonetariaCredito atualizacaoMonetariaCredito;

    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
            @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")})
    private PagamentoDebito pagamentoDebito;
}
