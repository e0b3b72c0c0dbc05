/*
 * Spring Data CRUD repository for Agencia entities keyed by Long, adding no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Agencia;

import org.springframework.stereotype.Repository;

@Repository
public interface AgenciaRepository
		extends CrudRepository<Agencia, Long> {


}
