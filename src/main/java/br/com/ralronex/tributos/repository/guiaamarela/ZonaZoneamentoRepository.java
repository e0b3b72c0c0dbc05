/*
 * Persistence access for ZonaZoneamento entities keyed by Long ids, declaring no queries of its
 * own.
 */
package br.com.ralronex.tributos.repository.guiaamarela;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.guiaamarela.ZonaZoneamento;

public interface ZonaZoneamentoRepository extends CrudRepository<ZonaZoneamento, Long> {
}
