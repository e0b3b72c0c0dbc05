/*
 * CRUD repository for AtualizacaoDireta entities from the acrescimo domain, keyed by Long, with no
 * custom queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDireta;

import org.springframework.stereotype.Repository;

@Repository
public interface AtualizacaoDiretaRepository
		extends CrudRepository<AtualizacaoDireta, Long> {

}
