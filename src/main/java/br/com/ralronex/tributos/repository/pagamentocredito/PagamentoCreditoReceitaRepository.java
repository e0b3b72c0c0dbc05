/*
 * Exposes the inherited CrudRepository operations for PagamentoCreditoReceita entities with Long
 * identifiers, and adds no query methods of its own.
 */
package br.com.ralronex.tributos.repository.pagamentocredito;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoReceita;

import org.springframework.stereotype.Repository;

@Repository
public interface PagamentoCreditoReceitaRepository extends CrudRepository<PagamentoCreditoReceita, Long> {
	
}
