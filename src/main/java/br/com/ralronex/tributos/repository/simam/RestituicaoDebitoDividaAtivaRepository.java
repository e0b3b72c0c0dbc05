/*
 * Data access for RestituicaoDebitoDividaAtiva entities by Long id, using only the inherited CRUD
 * operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.RestituicaoDebitoDividaAtiva;

import org.springframework.stereotype.Repository;

@Repository
public interface RestituicaoDebitoDividaAtivaRepository extends CrudRepository<RestituicaoDebitoDividaAtiva, Long> {
}
