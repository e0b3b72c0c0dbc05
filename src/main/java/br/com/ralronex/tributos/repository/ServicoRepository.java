/*
 * Plain Spring Data CRUD repository for Servico entities keyed by Long, with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Servico;

public interface ServicoRepository extends CrudRepository<Servico, Long> {
}
