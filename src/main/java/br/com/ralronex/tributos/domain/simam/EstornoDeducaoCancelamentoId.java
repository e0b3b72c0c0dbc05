/*
 * Embeddable composite key built from three lazily loaded many-to-one references plus plain
 * exercise and cancellation numbers. Each part maps to its own join column or plain column. Lombok
 * supplies the accessors and field-based equals and hashCode.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Entidade;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
public class EstornoDeducaoCancelamentoId implements Serializable {

    /**
     * JsonIgnore leaves this lazy reference out of JSON output. Its join column matches the id
     * column of the referenced credit-reversal entity.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtcededucaocreditoest", referencedColumnName = "idtcededucaocreditoest")
    @JsonIgnore
    @MetaModelIgnore
    private EstornoDeducaoCredito estornoDeducaoCredito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "entidade")
    private Entidade entidade;

    private Long exercicio;

    @Column(name = "idcancelamento")
    private Long idCancelamento;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;
}
