/*
 * Entity for a reversal's installment-plan deduction, keyed by an embedded composite id; equality
 * uses only that id, while toString prints all fields.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString
@Entity
@Table(name = "tcededucaoparcelamentoest")
public class EstornoDeducaoParcelamento implements EloEntity<EstornoDeducaoParcelamentoId>, EstornoTipoDeducaoCredito {

    @EmbeddedId
    private EstornoDeducaoParcelamentoId id;

    /**
     * Starts at zero, so a record saved without a value stores zero rather than null.
     */
    private BigDecimal valor = BigDecimal.ZERO;
}
