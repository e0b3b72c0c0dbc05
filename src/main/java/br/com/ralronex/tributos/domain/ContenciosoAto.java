/*
 * Links a dispute to an Ato cited as its legal basis, using a composite key of dispute id, entity
 * and act id. MapsId fills the key's idContencioso from the contencioso relation. The Ato relation
 * is read-only, so the key is what gets written.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Lombok includes contencioso in equals and toString, but Contencioso uses only its id there, so
 * this does not loop back through contenciosoAtos.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Entity
@Table(name = "tribcontenciosoato")
public class ContenciosoAto implements Serializable, EloEntity<ContenciosoAtoId> {

    @EmbeddedId
    @JsonIgnore
    private ContenciosoAtoId id;

    @MapsId("idContencioso")
    @ManyToOne
    @JsonIgnore
    @JoinColumn(name = "idcontencioso", referencedColumnName = "idcontencioso")
    private Contencioso contencioso;

    /**
     * Joined by the row's entidade through a formula and by fundamentolegal to idato. Neither part
     * is inserted or updated, so setting this field alone stores nothing.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "fundamentolegal", referencedColumnName = "idato", insertable = false, updatable = false))
    })
    private Ato fundamentoLegal;
}
