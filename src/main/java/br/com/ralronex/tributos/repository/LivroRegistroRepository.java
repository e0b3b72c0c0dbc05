/*
 * Persistence access for LivroRegistro rows keyed by LivroRegistroId, with no queries beyond the
 * inherited ones.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.LivroRegistroId;

public interface LivroRegistroRepository extends CrudRepository<LivroRegistro, LivroRegistroId> {
}
