/*
 * Repository for TipoSegmento adding a derived lookup of one record by exact descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoSegmento;

public interface TipoSegmentoRepository extends CrudRepository<TipoSegmento, Long> {

    TipoSegmento findByDescricao(String descricao);
}
