/*
 * Exposes only the inherited CRUD operations for DividaFormaPagamentoParcela entities with Long
 * ids.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaFormaPagamentoParcela;

public interface DividaFormaPagamentoParcelaRepository extends CrudRepository<DividaFormaPagamentoParcela, Long> {

}
