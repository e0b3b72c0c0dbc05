/*
 * Spring Data repository for GrupoDocumento entities keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.GrupoDocumento;

public interface GrupoDocumentoRepository extends CrudRepository<GrupoDocumento, Long> {
}
