/*
 * Repository giving CRUD access to ConvenioNegativacao entities keyed by Long, with no queries of
 * its own.
 */
package br.com.ralronex.tributos.repository.negativacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;

public interface ConvenioNegativacaoRepository extends CrudRepository<ConvenioNegativacao, Long> {

}
