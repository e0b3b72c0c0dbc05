/*
 * Composite key for reabilitação deductions on ordinary credits, made of the lazily loaded
 * DeducaoCredito, the installment reversal id and the revenue debit id, all three used by @Data
 * equality.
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
public class DeducaoReabilitacaoParcelamentoId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceDeducaoCredito", referencedColumnName = "idTceDeducaoCredito")
    private DeducaoCredito deducaoCredito;

    @Column(name = "idestornoparcelamento")
    private Long idEstornoParcelamento;

    private Long idDebitoParcelaReceita;
}
