/*
 * Looks up value tables by exercise. Spring Data derives the same query for findByExercicio and
 * findAllByExercicio, and existsByExercicio reports whether any table exists for that exercise.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;

import java.util.List;

public interface TabelaValorRepository extends CrudRepository<TabelaValor, Long> {

	List<TabelaValor> findByExercicio(Long exercicio);

	List<TabelaValor> findAllByExercicio(Long exercicio);

	boolean existsByExercicio(Long exercicio);

}
