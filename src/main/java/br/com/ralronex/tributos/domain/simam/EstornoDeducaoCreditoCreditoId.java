/*
 * Composite key for a reversal's credit rows, made of the parent reversal plus a credit item id
 * and a debit installment id. Lombok builds equals and hashCode from all three fields, so two keys
 * match only when every part matches.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
@Embeddable
public class EstornoDeducaoCreditoCreditoId implements Serializable {

    /**
     * Lazy link to the owning reversal. Its join column is part of the key, and the ignores on the
     * field and on the setter keep it out of JSON in both directions.
     */
    @Getter
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idtcededucaocreditoest", referencedColumnName = "idtcededucaocreditoest")
    @MetaModelIgnore
    @JsonIgnore
    private EstornoDeducaoCredito estornoDeducaoCredito;

    @Getter
    @Column(name = "idcreditocontribuinteitem")
    private Long creditoContribuinteItem;

    @Getter
    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;

    @JsonIgnore
    public void setEstornoDeducaoCredito(EstornoDeducaoCredito estornoDeducaoCredito) {
        this.estornoDeducaoCredito = estornoDeducaoCredito;
    }


    public void setCreditoContribuinteItem(Long creditoContribuinteItem) {
        this.creditoContribuinteItem = creditoContribuinteItem;
    }

    public void setIdDebitoParcelaReceita(Long idDebitoParcelaReceita) {
        this.idDebitoParcelaReceita = idDebitoParcelaReceita;
    }
}
