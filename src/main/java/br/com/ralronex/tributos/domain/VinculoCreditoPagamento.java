/*
 * Ties one payment to one taxpayer credit, both as one-to-one references that share the entidade
 * column. Equality uses only id; the class declares no accessors, and because Id sits on a field,
 * Hibernate reads and writes the fields directly.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Entity
@Table(name = "tribvinculocreditopagamento")
@EqualsAndHashCode(of = "id")
public class VinculoCreditoPagamento {

    @Id
    @Caption("Id. Vínculo")
    @Column(name = "idvinculo")
    @EloSequence(sequenceName = "S05VINCULOCREDITOPAGAMENTO")
    private Long id;

    /**
     * The payment is matched on entidade, exercicioPagamento and pagamento, and this association
     * is the one that writes the entidade column.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamento", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")})
    private Pagamento pagamento;

    @OneToOne
    @JoinColumnsOrFormulas({
            // Entidade is read as a formula instead of a second writable join column, because the
            // pagamento join already maps it and Hibernate rejects a column mapped as writable
            // twice.
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "exercicioCredito", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "creditoContribuinte", referencedColumnName = "creditoContribuinte"))})
    private CreditoContribuinte creditoContribuinte;

}
