/*
 * CRUD repository for MotivoDesconto entities, with a lookup by description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.MotivoDesconto;

public interface MotivoDescontoRepository extends CrudRepository<MotivoDesconto, Long>{

	/**
	 * Derived query on an exact match of the description. It returns null when nothing is found.
	 */
	public MotivoDesconto findByDescricao(String descricao);
}
