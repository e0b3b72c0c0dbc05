/*
 * Spring Data repository for EntidadeCorrecaoIndice with its composite id, using only the
 * inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndice;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceId;

public interface EntidadeCorrecaoIndiceRepository extends CrudRepository<EntidadeCorrecaoIndice, EntidadeCorrecaoIndiceId> {
}
