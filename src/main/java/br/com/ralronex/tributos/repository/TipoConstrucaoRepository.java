/*
 * Repository for TipoConstrucao records that relies only on the inherited CrudRepository methods.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.TipoConstrucao;

public interface TipoConstrucaoRepository extends CrudRepository<TipoConstrucao, Long> {
}
