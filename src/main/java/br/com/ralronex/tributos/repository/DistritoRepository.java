/*
 * Access to Distrito entities keyed by String, with a derived lookup by exact descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Distrito;

public interface DistritoRepository extends CrudRepository<Distrito, String> {

	Distrito findByDescricao(String distrito);
}
