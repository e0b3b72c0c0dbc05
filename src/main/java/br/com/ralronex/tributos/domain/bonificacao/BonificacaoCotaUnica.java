/*
 * Holds a single-payment discount rule for a given entity, fiscal year and payment guide, keyed by
 * a sequence-generated id. It gives the discount percentage that applies once a required number of
 * consecutive years is met. Each field except the id is mandatory under bean validation.
 */
package br.com.ralronex.tributos.domain.bonificacao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Entity
@Table(name = "TRIBBONIFICACAOCOTAUNICA")
public class BonificacaoCotaUnica implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_TRIBBONIFICACAOCOTAUNICA")
    @Column(name = "idkey")
    private Long id;

    @Caption("Entidade")
    @NotNull
    @Column(name = "entidade")
    private Long entidade;

    @Caption("Exercício")
    @NotNull
    @Column(name = "exercicio")
    private Long exercicio;

    @Caption("Guia de Recolhimento")
    @NotNull
    @Column(name = "guiarecolhimento")
    private Long guiaRecolhimento;

    @Caption("Anos Consecutivos")
    @NotNull
    @Column(name = "anosconsecutivos")
    private Long anosConsecutivos;

    /**
     * The column keeps up to three integer digits and two decimals, so a value such as 15.50 fits.
     */
    @Caption("Percentual Desconto")
    @NotNull
    @Column(name = "percentualdesconto", precision = 5, scale = 2)
    private BigDecimal percentualDesconto;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BonificacaoCotaUnica that)) return false;
        return Objects.equals(id, that.id);
    }

    /**
     * The hash of a null id is 0 and changes once an id is assigned, so an instance put in a hash
     * set before saving may not be found there afterwards.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

}
