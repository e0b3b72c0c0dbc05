/*
 * Repository for TipoObra keyed by Long, with every operation inherited from CrudRepository.
 */
package br.com.ralronex.tributos.repository.projeto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.projeto.TipoObra;

import org.springframework.stereotype.Repository;

@Repository
public interface TipoObraRepository extends CrudRepository<TipoObra, Long> {
}
