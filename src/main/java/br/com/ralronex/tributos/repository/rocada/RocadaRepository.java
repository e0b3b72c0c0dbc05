/*
 * Repository for Rocada entities keyed by the composite RocadaId, adding no queries beyond
 * CrudRepository's.
 */
package br.com.ralronex.tributos.repository.rocada;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.rocada.Rocada;
import br.com.ralronex.tributos.domain.rocada.RocadaId;

import org.springframework.stereotype.Repository;

@Repository
public interface RocadaRepository extends CrudRepository<Rocada, RocadaId> {
}
