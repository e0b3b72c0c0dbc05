/*
 * Spring Data repository for SituacaoImobiliario with one exact-description lookup that returns
 * null when nothing matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;

public interface SituacaoImobiliarioRepository extends CrudRepository<SituacaoImobiliario, Long> {
    SituacaoImobiliario findByDescricao(String descricao);
}
