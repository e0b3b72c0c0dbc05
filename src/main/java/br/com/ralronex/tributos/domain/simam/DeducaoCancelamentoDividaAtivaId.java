/*
 * Composite key built from two lazy many-to-one references rather than raw ids. An owning row is
 * therefore identified by the pair of one DeducaoCreditoDividaAtiva and one
 * CancelamentoDebitoItem. Both references are left out of JSON output and the metamodel.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class DeducaoCancelamentoDividaAtivaId implements Serializable {

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idTceDeducaoCreditoDA", referencedColumnName = "idTceDeducaoCreditoDA", nullable = false)
    private DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva;

    /**
     * The CancelamentoDebitoItem is joined on four columns at once, and each column must be
     * non-null and named as in that item's own key.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "idDebitoParcelaReceita", referencedColumnName = "idDebitoParcelaReceita", nullable = false),
            @JoinColumn(name = "idCancelamento", referencedColumnName = "idCancelamento", nullable = false),
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", nullable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", nullable = false),
    })
    private CancelamentoDebitoItem cancelamentoDebitoItem;

}
