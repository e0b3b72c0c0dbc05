/*
 * JPA entity for table TCEATUALIZAMONEPARC, an embedded key plus an amount. Because the key field
 * is not named id, getId and setId are written by hand to meet EloEntity. Equality and toString
 * use that key field.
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

/**
 * Amount of a monetary update of credit linked to an installment agreement (TCEATUALIZAMONEPARC), as saved
 * directly by the installment update step.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "atualizacaoCreditoParcelamentoId")
@ToString(of = "atualizacaoCreditoParcelamentoId")
@Entity
@Table(name = "TCEATUALIZAMONEPARC")
public class AtualizacaoCreditoParcelamento implements EloEntity<AtualizacaoCreditoParcelamentoId> {

    /**
     * Named differently from the id used by the other entities; all access through EloEntity goes
     * via the methods below.
     */
    @EmbeddedId
    private AtualizacaoCreditoParcelamentoId atualizacaoCreditoParcelamentoId;

    private BigDecimal valor;

    /**
     * Hands back the embedded key, so generic code that calls getId reaches this field.
     */
    @Override
    public AtualizacaoCreditoParcelamentoId getId() {
        return atualizacaoCreditoParcelamentoId;
    }

    /**
     * Writes the same field that equality reads, so resetting the key also changes the row's hash
     * code.
     */
    @Override
    public void setId(AtualizacaoCreditoParcelamentoId id) {
        this.atualizacaoCreditoParcelamentoId = id;
    }
}
