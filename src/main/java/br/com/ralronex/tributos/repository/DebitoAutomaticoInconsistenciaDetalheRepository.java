/*
 * Plain CRUD access for DebitoAutomaticoInconsistencia entities with Long ids. It declares no
 * query of its own, so every lookup comes from the base interface.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoAutomaticoInconsistencia;

import org.springframework.stereotype.Repository;

@Repository
public interface DebitoAutomaticoInconsistenciaDetalheRepository extends CrudRepository<DebitoAutomaticoInconsistencia, Long> {

}
