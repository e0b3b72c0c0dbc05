/*
 * Maps table tribtipoobra to a JPA entity that pairs a required description with three required
 * BigDecimal amounts. The id is tied to a named sequence through @EloSequence, and equality uses
 * the id alone.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@Table(name = "tribtipoobra")
@ToString(of = {"id"})
@EqualsAndHashCode(of = {"id"})
public class TipoObra implements EloEntity<Long> {

    @Id
    @Column(name = "idtipoobra")
    @EloSequence(sequenceName = "s05_tribtipoobra")
    private Long id;

    @NotNull
    private String descricao;

    @NotNull
    private BigDecimal baseCalculo;

    @NotNull
    private BigDecimal custoBasico;

    // Only @NotNull is declared on the three amounts, so any scale, zero or negative value still
    // passes validation.
    @NotNull
    private BigDecimal aliquota;

}
