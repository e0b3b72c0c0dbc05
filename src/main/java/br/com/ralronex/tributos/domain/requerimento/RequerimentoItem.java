/*
 * Persists one priced line of a request, keyed by the parent's composite key plus its own id part.
 * The parent reference supplies the shared key columns, and the tax (tributo) is resolved from the
 * item's entity and year together with its receita column. getValorTotal feeds the request's item
 * total.
 */
package br.com.ralronex.tributos.domain.requerimento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Tributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.validation.constraints.Positive;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Entity
@Table(name = "tribrequerimentoitem")
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class RequerimentoItem implements EloEntity<RequerimentoItemId> {

    @EmbeddedId
    @EqualsAndHashCode.Include
    @ToString.Include
    private RequerimentoItemId id;

    /**
     * MapsId ties the entidade, exercicio and requerimento key columns to the parent reference, so
     * those key parts come from the owning Requerimento.
     */
    @MapsId("entidade,exercicio,requerimento")
    @ManyToOne
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "requerimento", referencedColumnName = "requerimento")
    })
    private Requerimento requerimento;

    private String descricao;

    /**
     * Only receita is a column of this join; entidade and exercicio are read from the item's key
     * columns through formulas.
     */
    @ManyToOne
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "receita", referencedColumnName = "receita"))
    })
    private Tributo tributo;

    @Positive
    private BigDecimal quantidade = BigDecimal.ZERO;

    @Positive
    private BigDecimal valorUnitario = BigDecimal.ZERO;

    /**
     * Multiplies without rounding, so the scale is the sum of both scales: 3 times 2.50 gives
     * 7.50.
     */
    public BigDecimal getValorTotal() {
        return quantidade.multiply(valorUnitario);
    }
}
