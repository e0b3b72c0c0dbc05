/*
 * Spring Data repository for EstornoPagamentoLote, using only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EstornoPagamentoLote;

public interface EstornoPagamentoLoteRepository extends CrudRepository<EstornoPagamentoLote, Long> {
}
