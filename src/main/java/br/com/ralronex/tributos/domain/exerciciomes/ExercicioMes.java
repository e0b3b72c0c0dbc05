/*
 * Entity for one month of a fiscal year and its situação, stored in TRIBEXERCICIOMES and
 * identified by a composite key.
 */
package br.com.ralronex.tributos.domain.exerciciomes;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.ExercicioMesId;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Month of a fiscal year with its situation (open or closed).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBEXERCICIOMES")
public class ExercicioMes implements EloEntity<ExercicioMesId>, Serializable {

    /**
     * The whole composite key comes from ExercicioMesId, and equality and hash code use only this
     * key.
     */
    @EmbeddedId
    private ExercicioMesId id;

    @Caption("Situação")
    private SituacaoExercicioMes situacao;
}
