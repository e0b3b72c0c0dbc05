/*
 * Persistence access for LogradouroTestadaExercicio rows keyed by Long, with only the inherited
 * operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LogradouroTestadaExercicio;

public interface LogradouroTestadaExercicioRepository extends CrudRepository<LogradouroTestadaExercicio, Long>{
}
