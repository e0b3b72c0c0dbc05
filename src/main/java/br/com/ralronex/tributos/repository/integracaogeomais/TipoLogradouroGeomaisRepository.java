/*
 * Repository for TipoLogradouro entities keyed by Long, declaring no methods beyond those of
 * CrudRepository.
 */
package br.com.ralronex.tributos.repository.integracaogeomais;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoLogradouro;

public interface TipoLogradouroGeomaisRepository extends CrudRepository<TipoLogradouro, Long> {
}
