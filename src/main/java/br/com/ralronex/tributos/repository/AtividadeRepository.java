/*
 * CRUD repository for Atividade entities keyed by Long, with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Atividade;

public interface AtividadeRepository extends CrudRepository<Atividade, Long> {

}
