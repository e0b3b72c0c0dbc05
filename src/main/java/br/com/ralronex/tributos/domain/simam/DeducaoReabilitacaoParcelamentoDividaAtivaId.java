/*
 * Composite key for the dívida ativa reabilitação deductions, joining on idTceDeducaoCreditoDA
 * plus an installment reversal id and a revenue debit id; @Data compares all three fields.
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
public class DeducaoReabilitacaoParcelamentoDividaAtivaId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceDeducaoCreditoDA", referencedColumnName = "idTceDeducaoCreditoDA")
    private DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva;

    /**
     * Maps to column idestornoparcelamento, unlike the idparcelamento column in the plain
     * parcelamento keys.
     */
    @Column(name = "idestornoparcelamento")
    private Long idEstornoParcelamento;

    private Long idDebitoParcelaReceita;
}
