/*
 * Composite key tying a credit deduction to an installment plan and an installment revenue debit;
 * @Data derives equals and hashCode from all three, including the lazily loaded deduction entity.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class DeducaoParcelamentoId implements Serializable {

    /**
     * Kept out of JSON output, so serialized keys carry only the two numeric ids.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcededucaocredito", referencedColumnName = "idtcededucaocredito")
    private DeducaoCredito deducaoCredito;

    @Column(name = "idparcelamento")
    private Long idParcelamento;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;
}
