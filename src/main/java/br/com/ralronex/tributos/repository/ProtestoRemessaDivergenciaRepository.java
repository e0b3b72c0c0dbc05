/*
 * Spring Data repository for ProtestoRemessaDivergencia entities keyed by Long, with only the
 * inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaDivergencia;

import org.springframework.stereotype.Repository;

@Repository
public interface ProtestoRemessaDivergenciaRepository extends CrudRepository<ProtestoRemessaDivergencia, Long> {
}
