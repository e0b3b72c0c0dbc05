/*
 * Reads LogViradaExercicio log rows by the exercicio they move to.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LogViradaExercicio;

import java.util.Optional;

public interface LogViradaExercicioRepository extends CrudRepository<LogViradaExercicio, Long> {

    /**
     * The argument is bound to novoExercicio whatever the parameter is called. No match gives an
     * empty Optional, and more than one match makes the call fail.
     */
    Optional<LogViradaExercicio> findByNovoExercicio(Long exercicioPai);

}
