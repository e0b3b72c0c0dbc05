/*
 * Composite key of an adjustment item: the owning adjustment, loaded lazily and hidden from JSON,
 * plus a sequence number.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

@Data
@Embeddable
public class AcertoPagamentoItemId implements Serializable {

    // fora do toString: o pai já lista os itens, e incluí-lo aqui gera recursão infinita
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @ToString.Exclude
    @JoinColumn(name = "idacertopagamento")
    private AcertoPagamento acertoPagamento;

    /**
     * Orders the item within its adjustment and is also used as the sequencia column of the join
     * table.
     */
    @NotNull(message = "Sequência é obrigatória no acerto pagamento item")
    private Long sequencia;
}
