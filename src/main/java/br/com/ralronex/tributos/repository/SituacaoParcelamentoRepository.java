/*
 * Plain Spring Data CRUD repository for SituacaoParcelamento entities keyed by Long, with no
 * custom queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;

public interface SituacaoParcelamentoRepository extends CrudRepository<SituacaoParcelamento, Long> {
}
