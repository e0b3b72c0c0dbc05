/*
 * Repository for TipoProjeto keyed by Long, relying entirely on the inherited CrudRepository
 * operations.
 */
package br.com.ralronex.tributos.repository.projeto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.TipoProjeto;

import org.springframework.stereotype.Repository;

@Repository
public interface TipoProjetoRepository extends CrudRepository<TipoProjeto, Long> {
}
