/*
 * JPA entity for one line of a payment reversal, tying the reversal to the ids in
 * idPagamentoBoleto and idDebitoParcelaTributo. Its key repeats the parent reversal's three key
 * columns plus a sequence, and those same columns form the foreign key to the parent.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "TRIBESTORNOPAGAMENTOITEM")
public class EstornoPagamentoItem implements EloEntity<EstornoPagamentoItemId>, Serializable {

    /**
     * Equality uses only this key.
     */
    @EmbeddedId
    @EqualsAndHashCode.Include
    private EstornoPagamentoItemId id;

    // excluded from toString: the parent already prints its items
    @ToString.Exclude
    @MapsId("entidade,exercicio,estorno")
    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
            // These are the item's own key columns, shared with the parent's key. The link is
            // ignored in JSON because the parent already serializes its items, and following it
            // would loop back here.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "estorno", referencedColumnName = "estorno")
    })
    private EstornoPagamento estornoPagamento;

    @NotNull(message = "Id pagamento boleto é obrigatório no estorno do pagamento item")
    @Column(name = "idPagamentoBloqueto")
    private Long idPagamentoBoleto;

    @NotNull(message = "Id débito parcela tributo é obrigatório no estorno do pagamento item")
    @Column(name = "idDebitoParcelaReceita")
    private Long idDebitoParcelaTributo;

    private Long idMovimentacao;

    /**
     * Unidirectional, with no cascade. It loads the PagamentoDebito rows whose idPagamentoBloqueto
     * and idDebitoParcelaReceita match this item's two columns.
     */
    @OneToMany
    @JsonIgnore
    @JoinColumns(value = {
            @JoinColumn(name = "idPagamentoBloqueto", referencedColumnName = "idPagamentoBloqueto"),
            @JoinColumn(name = "idDebitoParcelaReceita", referencedColumnName = "idDebitoParcelaReceita")
    })
    private List<PagamentoDebito> pagamentoDebitos = new ArrayList<>();

}
