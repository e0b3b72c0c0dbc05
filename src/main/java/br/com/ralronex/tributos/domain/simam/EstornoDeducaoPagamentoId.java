/*
 * Composite key for a reversal's payment rows, joining the parent reversal, a boleto payment id
 * and a lazily loaded debit installment; equality and hash use all three.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
@Embeddable
public class EstornoDeducaoPagamentoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtcededucaocreditoest", referencedColumnName = "idtcededucaocreditoest")
    @MetaModelIgnore
    @JsonIgnore
    private EstornoDeducaoCredito estornoDeducaoCredito;

    @Column(name = "idpagamentobloqueto")
    private Long idPagamentoBoleto;

    /**
     * Mapped here as a relation on the same column that the credit key holds as a plain Long.
     */
    @SuppressWarnings("JpaObjectClassSignatureInspection")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

    /**
     * Written by hand so the JSON ignore can sit on the setter; Lombok then skips generating its
     * own setter for this field.
     */
    @JsonIgnore
    public void setEstornoDeducaoCredito(EstornoDeducaoCredito estornoDeducaoCredito) {
        this.estornoDeducaoCredito = estornoDeducaoCredito;
    }
}
