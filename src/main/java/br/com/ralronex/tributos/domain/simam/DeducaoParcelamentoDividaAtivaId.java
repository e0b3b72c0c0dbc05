/*
 * Composite key tying a dívida ativa credit deduction to an installment plan and an installment
 * revenue debit; Lombok @Data gives equals and hashCode over all three fields.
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
public class DeducaoParcelamentoDividaAtivaId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceDeducaoCreditoDA", referencedColumnName = "idTceDeducaoCreditoDA")
    private DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva;

    @Column(name = "idparcelamento")
    private Long idParcelamento;

    private Long idDebitoParcelaReceita;
}
