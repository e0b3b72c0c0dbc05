/*
 * Gives CRUD access to PagamentoNegociadoCredito by Long id through CrudRepository, with no added
 * queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.PagamentoNegociadoCredito;

public interface PagamentoNegociadoCreditoRepository extends CrudRepository<PagamentoNegociadoCredito, Long> {
}
