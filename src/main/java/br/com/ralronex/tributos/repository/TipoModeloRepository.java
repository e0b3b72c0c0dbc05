/*
 * Repository for TipoModelo with derived lookups of one record by exact descricao or by sigla.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoModelo;

public interface TipoModeloRepository extends CrudRepository<TipoModelo, Long> {

    TipoModelo findByDescricao(String descricao);

    TipoModelo findBySigla(String sigla);

}
