/*
 * Provides the inherited CRUD operations for LoteParcelamentoReajuste entities keyed by Long, with
 * no extra queries.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;

import org.springframework.stereotype.Repository;

@Repository
public interface LoteParcelamentoReajusteRepository extends CrudRepository<LoteParcelamentoReajuste, Long> {
}
