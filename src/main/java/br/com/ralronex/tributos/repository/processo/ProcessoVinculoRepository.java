/*
 * Exposes ProcessoVinculo entities keyed by a Long id through the shared CrudRepository base and
 * declares no queries of its own.
 */
package br.com.ralronex.tributos.repository.processo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.processo.ProcessoVinculo;

import org.springframework.stereotype.Repository;

@Repository
public interface ProcessoVinculoRepository extends CrudRepository<ProcessoVinculo, Long> {
}
