/*
 * JPA entity for table TRIBPARAMPARCELAMENTOPARCVALOR whose only state is the embedded
 * ParamParcelamentoParcelaPorValorPk. Lombok supplies the accessors, the no-argument constructor
 * for JPA, and equality and hash code based on that key alone.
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
 * Number of parcels allowed by value range in an installment setting.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBPARAMPARCELAMENTOPARCVALOR")
public class ParamParcelamentoParcelaPorValor implements EloEntity<ParamParcelamentoParcelaPorValorPk>, Serializable {

    /**
     * The key carries all of the row's data, and equals and hashCode compare only this field.
     */
    @EmbeddedId
    private ParamParcelamentoParcelaPorValorPk id;
}
