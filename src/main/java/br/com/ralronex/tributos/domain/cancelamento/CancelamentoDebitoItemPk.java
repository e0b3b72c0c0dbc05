/*
 * Composite key of a cancellation item: the parent cancellation, joined by its three key columns,
 * and the debt installment. As a result, a cancellation holds at most one item per installment.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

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
public class CancelamentoDebitoItemPk implements Serializable {

    /**
     * Hidden from JSON so that serialising an item does not walk back into its parent. Both
     * associations in this key load lazily.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "entidade",     referencedColumnName = "entidade"),
                  @JoinColumn(name = "exercicio",    referencedColumnName = "exercicio"),
                  @JoinColumn(name = "idcancelamento", referencedColumnName = "idcancelamento")})
    private CancelamentoDebito cancelamentoDebito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;
}
