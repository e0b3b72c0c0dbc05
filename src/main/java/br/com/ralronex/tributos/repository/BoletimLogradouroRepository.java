/*
 * CRUD repository for BoletimLogradouro entities, which can also be listed by a testada id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.BoletimLogradouro;

import java.util.List;

public interface BoletimLogradouroRepository
		extends CrudRepository<BoletimLogradouro, Long> {

	/**
	 * Returns every boletim that matches the id, or an empty list.
	 */
	List<BoletimLogradouro> findByIdLogradouroTestada(Long id);

}
