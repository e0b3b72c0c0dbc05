/*
 * Stores a snapshot of a bloqueto's identifying numbers and due date, tied to the Protesto that
 * includes it, in table TRIBPROTESTOBLOQUETO. The static factory fills the fields through the
 * setters that Lombok's @Data generates and leaves the id null.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Bloqueto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "TRIBPROTESTOBLOQUETO")
public class ProtestoBloqueto implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idProtestoBloqueto")
    @EloSequence(sequenceName = "s05tribprotestobloqueto", applyOnMerge = true)
    private Long id;

    @Column(precision = 10)
    private Long entidade;

    @Column(precision = 10)
    private Long exercicioBloqueto;

    @Column(precision = 10)
    private Long bloqueto;

    @Column
    private LocalDate dataVencimento;

    /**
     * The parent is fetched lazily and left out of JSON, so serializing a bloqueto does not pull
     * in its Protesto.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @JoinColumn(name = "idprotesto", referencedColumnName = "idprotesto")
    private Protesto protesto;

    /**
     * The copied values are immutable Long and LocalDate objects, so later changes to the source
     * Bloqueto do not affect this entity. A null boleto throws NullPointerException at the first
     * getter, while a null protesto is stored as given.
     */
    public static ProtestoBloqueto createProtestoBloqueto(Bloqueto boleto, Protesto protesto) {
        var protestoBloqueto = new ProtestoBloqueto();
        protestoBloqueto.setEntidade(boleto.getEntidade());
        protestoBloqueto.setExercicioBloqueto(boleto.getExercicioBloqueto());
        protestoBloqueto.setBloqueto(boleto.getBloqueto());
        protestoBloqueto.setDataVencimento(boleto.getDataVencimento());
        protestoBloqueto.setProtesto(protesto);
        return protestoBloqueto;
    }
}
