/*
 * Data access for VeiculoCategoria entities by Long id, with no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.VeiculoCategoria;

public interface VeiculoCategoriaRepository extends CrudRepository<VeiculoCategoria, Long> {
}
