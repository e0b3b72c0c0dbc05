/*
 * JPA entity for table TRIBCARNEBLOQUETO that links a carne to a bloqueto through the composite
 * key CarneBoletoId. Equality and toString use only the key. The carne and boleto associations are
 * read from the same key columns and are never written through, so what is stored is set only
 * through id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBCARNEBLOQUETO")
public class CarneBoleto implements EloEntity<CarneBoletoId>, Serializable {

    @EmbeddedId
    @Getter
    @Setter
    private CarneBoletoId id;

    /**
     * The three join columns are also part of the embedded id, so they are marked insertable and
     * updatable false; assigning this field does not change the stored row, only changing id does.
     */
    @JsonIgnore
    @MetaModelIgnore
    @Getter
    @Setter
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "carne", referencedColumnName = "carne", insertable = false, updatable = false)
    })
    private Carne carne;

    /**
     * Join formulas reuse this row's entidade, exercicio and bloqueto columns; note that exercicio
     * is matched against Bloqueto's exercicioBloqueto, not its exercicio. With no fetch given,
     * this many-to-one loads eagerly.
     */
    @Getter
    @Setter
    @ManyToOne
    @JoinColumnsOrFormulas(value = {
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicioBloqueto")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "bloqueto", referencedColumnName = "bloqueto"))
    })
    private Bloqueto boleto;

    @Getter
    @Setter
    private String erroRegistroBoleto;

    public CarneBoleto() {
    }

    /**
     * Sets only the key; both associations resolve from its columns when loaded.
     */
    public CarneBoleto(CarneBoletoId id) {
        this.id = id;
    }

}
