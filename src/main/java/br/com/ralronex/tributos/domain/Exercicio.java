/*
 * Maps a fiscal-year row: a surrogate id, the owning entity and the year number. Equality and
 * hashCode use only id, so two rows for the same entity and year are still distinct.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Fiscal year of an entity.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "EXERCICIO")
public class Exercicio implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S_EXERCICIO_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Eager by default, so loading a year also loads its entity.
     */
    @ManyToOne
    @JoinColumn(name = "entidade")
    private Entidade entidade;

    @Caption("Exercício")
    private Long exercicio;
}
