/*
 * Maps table tceDeducaoParcReabilita, holding one deduction amount per composite key of credit
 * deduction, installment reversal and installment revenue debit.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tceDeducaoParcReabilita")
public class DeducaoReabilitacaoParcelamento implements EloEntity<DeducaoReabilitacaoParcelamentoId>, TipoDeducaoCredito {

    @EmbeddedId
    private DeducaoReabilitacaoParcelamentoId id;

    private BigDecimal valor;
}
