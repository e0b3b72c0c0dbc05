/*
 * JPA entity for table TRIBESTORNOPARCELAMENTODEBITO whose only state is the embedded
 * EstornoParcelamentoDebitoPk. Lombok generates the accessors, the no-argument constructor for
 * JPA, and equality and hash code taken from the key alone.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Debt given back by the reversal of an installment agreement.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBESTORNOPARCELAMENTODEBITO")
public class EstornoParcelamentoDebito implements EloEntity<EstornoParcelamentoDebitoPk>, Serializable {

    /**
     * This key is the whole identity: equals and hashCode compare it and nothing else, so two
     * unsaved rows with null keys are equal.
     */
    @EmbeddedId
    private EstornoParcelamentoDebitoPk id;
}
