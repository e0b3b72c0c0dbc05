/*
 * Spring Data repository for TipoAreaVerde with derived single-record lookups by exact descricao
 * or by sigla, returning null when none matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoAreaVerde;

public interface TipoAreaVerdeRepository extends CrudRepository<TipoAreaVerde, Long> {

    TipoAreaVerde findByDescricao(String descricao);

    TipoAreaVerde findBySigla(String sigla);
}
