/*
 * Plain CRUD repository for boleto cancellation batches, keyed by a Long id. Their items live in
 * CancelamentoBoletoItemRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CancelamentoBoleto;

import org.springframework.stereotype.Repository;

@Repository
public interface CancelamentoBoletoRepository extends CrudRepository<CancelamentoBoleto, Long> {
}
