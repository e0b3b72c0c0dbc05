/*
 * Provides only the inherited CrudRepository operations for DividaFormaPagamentoTributo, whose
 * rows are identified by the composite DividaFormaPagamentoTributoId key.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaFormaPagamentoTributo;
import br.com.ralronex.tributos.domain.DividaFormaPagamentoTributoId;

import org.springframework.stereotype.Repository;

@Repository
public interface DividaFormaPagamentoTributoRepository extends CrudRepository<DividaFormaPagamentoTributo, DividaFormaPagamentoTributoId> {

}
