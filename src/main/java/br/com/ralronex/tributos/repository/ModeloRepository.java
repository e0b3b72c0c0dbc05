/*
 * Persistence access for Modelo, plus a lookup by exact description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Modelo;

public interface ModeloRepository extends CrudRepository<Modelo, Long> {
	Modelo findByDescricao(String description);
}
