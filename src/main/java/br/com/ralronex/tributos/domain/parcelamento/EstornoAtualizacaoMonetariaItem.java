/*
 * JPA entity for table TRIBESTORNOATUALIZAMONETITEM whose only state is the embedded
 * EstornoAtualizacaoMonetariaItemId. Lombok generates the accessors, the no-argument constructor
 * that JPA needs, and equality and hash code built from that key alone.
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
 * Item of the reversal of a monetary update of an installment agreement.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBESTORNOATUALIZAMONETITEM")
public class EstornoAtualizacaoMonetariaItem implements EloEntity<EstornoAtualizacaoMonetariaItemId>, Serializable {

    /**
     * Equality rests on this key only. Two instances with equal keys are equal, and so are two
     * instances whose keys are both null.
     */
    @EmbeddedId
    private EstornoAtualizacaoMonetariaItemId id;
}
