/*
 * Persists one penalty applied on an infraction notice, with its own sequence-generated id. The
 * penalty is found by entidade, exercicio and penalidade. merge lets an incoming copy update an
 * existing row's amount.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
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

@Entity
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@Table(name = "tribautoinfracaopenalidade")
public class AutoInfracaoPenalidade implements EloEntity<Long> {

    @Id
    @Column(name = "idautoinfracaopenalidade")
    @EloSequence(sequenceName = "s05IdAutoInfracaoPenalidade", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idautoinfracaofiscal")
    @JsonIgnore
    private AutoInfracao autoInfracao;

    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "penalidade", referencedColumnName = "penalidade")
    })
    @JsonIgnoreProperties(value = { "divida", "tributo" })
    private Penalidade penalidade;

    /**
     * Starts at zero so a new row has an amount before any merge.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    /**
     * Copies only valor; id, notice and penalty keep their current values. If other.valor is null,
     * the amount becomes null. Returns this so the call can be chained.
     */
    public AutoInfracaoPenalidade merge(AutoInfracaoPenalidade other) {
        this.valor = other.valor;
        return this;
    }

}
