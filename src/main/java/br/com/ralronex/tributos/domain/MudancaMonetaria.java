/*
 * JPA entity recording a currency change as a date, a monetary value and a description, keyed by a
 * sequence-generated code.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Change of currency, with the factor applied to older amounts.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBMUDANCAMONETARIA")
public class MudancaMonetaria implements EloEntity<Long>, Serializable {

    /**
     * The key comes from sequence S05MUDANCAMONETARIA and is stored in column motivodesconto's
     * counterpart, mudancamonetaria. Equality is by this key only.
     */
    @Id
    @EloSequence(sequenceName = "S05MUDANCAMONETARIA")
    @Column(name = "mudancamonetaria")
    @Caption("Código")
    private Long id;

    /**
     * Date of the currency change, without time or zone.
     */
    @Caption("Data")
    private LocalDate data;

    /**
     * Held as BigDecimal, so the value keeps its exact decimal digits instead of binary
     * floating-point rounding.
     */
    @Caption("Valor Monetário")
    private BigDecimal valorMonetario;

    /**
     * Bean Validation caps the description at 100 characters.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;
}
