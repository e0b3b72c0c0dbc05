/*
 * JPA entity for one row of a percentage table under a ParamParcelamentoEntrada, storing a
 * percentage for a given count of previous parcelamentos. Equality, hash code and toString use
 * only the id, so two unsaved instances with null ids compare equal.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBPARAMTABELAPERCENTRADA")
public class ParamTabelaPercentualEntrada implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05IDPARAMTABELAPERCENTRADA", applyOnMerge = true)
    private Long id;

    /**
     * Composite join on two columns, entrada and idparametroparcelamento, each referencing the
     * column of the same name in ParamParcelamentoEntrada's table. With updatable = false on both,
     * changing this reference on a loaded entity is not written by an update.
     */
    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "entrada", referencedColumnName = "entrada", updatable = false),
        @JoinColumn(name = "idparametroparcelamento", referencedColumnName = "idparametroparcelamento", updatable = false)})
    private ParamParcelamentoEntrada entrada;

    @Column(name = "qtdeparcelamentosanteriores")
    private Long quantidadeParcelamentosAnteriores;

    /**
     * Held as a Double, unlike the BigDecimal amounts in ParamParcelamentoValorMinimo.
     */
    private Double percentual;

}
