/*
 * Persists adjustment items and pages through the items of one adjustment, found by the id of its
 * reajusteValor association.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.calculo.ReajusteValorItem;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface ReajusteValorItemRepository extends CrudRepository<ReajusteValorItem, Long> {

    List<ReajusteValorItem> findByReajusteValorId(Long id, Pageable pageable);

}
