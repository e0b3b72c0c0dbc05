/*
 * JPA entity for table TRIBPARAMPARCELAMENTOJUROS, keyed by a sequence-generated Long and linked
 * many-to-one to a ParamParcelamentoEntrada through a two-column join. Equality, hash code and
 * toString use only the id, so printing a row never walks into the parent entrada.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import com.fasterxml.jackson.annotation.JsonIgnore;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import lombok.ToString;
import javax.persistence.ManyToOne;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Interest rate by number of parcels of an installment setting.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBPARAMPARCELAMENTOJUROS")
public class ParamParcelamentoJuros implements EloEntity<Long>, Serializable {

    /**
     * Assigned from sequence S05PARAMPARCELAMENTOJUROS through EloSequence. Equality rests on this
     * field alone, so instances that are not yet saved, with a null id, compare equal to one
     * another.
     */
    @Id
    @EloSequence(sequenceName = "S05PARAMPARCELAMENTOJUROS")
    @Column(name = "id")
    @Caption("Código")
    private Long id;

    /**
     * Joined on the parent's composite key (entrada plus idparametroparcelamento), like
     * ParamTabelaPercentualEntrada; only the insert writes these columns.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "entrada", referencedColumnName = "entrada", updatable = false),
        @JoinColumn(name = "idparametroparcelamento", referencedColumnName = "idparametroparcelamento", updatable = false)})
    private ParamParcelamentoEntrada entrada;
}
