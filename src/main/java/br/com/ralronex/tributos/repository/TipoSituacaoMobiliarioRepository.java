/*
 * Repository for TipoSituacaoMobiliario adding a derived lookup of one record by exact descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoSituacaoMobiliario;

public interface TipoSituacaoMobiliarioRepository extends CrudRepository<TipoSituacaoMobiliario, Long> {

    TipoSituacaoMobiliario findByDescricao(String descricao);
}
