/*
 * Maps each row of table TRIBPARAMPARCDESCGUIARECEITA to a JPA entity that links a
 * ParamParcelamentoDescontoDivida to a Tributo and holds four BigDecimal discount values for that
 * pair. It has no logic of its own. Lombok generates the accessors, and equals, hashCode and
 * toString use only id.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Tributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Getter
@Setter
@Entity
@Table(name = "TRIBPARAMPARCDESCGUIARECEITA")
public class ParamParcelamentoDescontoDividaTributo implements EloEntity<Long> {
    /**
     * The value comes from sequence S05IDPARAMPARCDESCGUIARECEITA. Because id is the only equality
     * field, two instances whose id is still null compare as equal.
     */
    @Id
    @EloSequence(sequenceName = "S05IDPARAMPARCDESCGUIARECEITA", applyOnMerge = true)
    @Column(name = "idparamparcdescguiareceita")
    @ToString.Include
    @EqualsAndHashCode.Include
    private Long id;

    /**
     * This side owns the link and stores it in column idparamparcdescontoguia. JsonIgnore keeps it
     * out of JSON output.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "idparamparcdescontoguia")
    private ParamParcelamentoDescontoDivida parametroParcelamentoDescontoGuia;

    /**
     * Tributo has a three-column key, so entidade, exercicio and receita must match together. It
     * loads lazily on first access.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "receita", referencedColumnName = "receita")
    })
    private Tributo tributo;

    private BigDecimal descontoPrincipal = BigDecimal.ZERO;

    private BigDecimal descontoJuros = BigDecimal.ZERO;

    private BigDecimal descontoMulta = BigDecimal.ZERO;

    private BigDecimal descontoCorrecao = BigDecimal.ZERO;
}
