/*
 * Repository for TestadaExercicioMemoria entities, keyed by the composite
 * TestadaExercicioMemoriaId; it declares no queries beyond the inherited ones.
 */
package br.com.ralronex.tributos.repository.memoria;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.memoria.TestadaExercicioMemoria;
import br.com.ralronex.tributos.domain.memoria.TestadaExercicioMemoriaId;

import org.springframework.stereotype.Repository;

@Repository
public interface TestadaExercicioMemoriaRepository extends CrudRepository<TestadaExercicioMemoria, TestadaExercicioMemoriaId> {
}
