/*
 * Plain Spring Data CRUD repository for SituacaoDocumento entities keyed by Long, with no custom
 * queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SituacaoDocumento;

public interface SituacaoDocumentoRepository extends CrudRepository<SituacaoDocumento, Long> {
}
