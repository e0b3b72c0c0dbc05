/*
 * Repository for TipoSituacaoImobiliario adding a derived lookup of one record by its exact
 * descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoSituacaoImobiliario;

public interface TipoSituacaoImobiliarioRepository extends CrudRepository<TipoSituacaoImobiliario, Long> {

    TipoSituacaoImobiliario findByDescricao(String descricao);
}
