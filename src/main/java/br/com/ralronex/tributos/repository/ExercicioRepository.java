/*
 * Spring Data repository for Exercicio with one derived lookup by entity and year.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Exercicio;

import org.springframework.stereotype.Repository;

@Repository
public interface ExercicioRepository extends CrudRepository<Exercicio, Long> {
    /**
     * Matches through the entity's id and the year value; a derived single-entity lookup returns
     * null when nothing matches.
     */
    Exercicio findByEntidadeIdAndExercicio(Long idEntidade, Long exercicio);
}
