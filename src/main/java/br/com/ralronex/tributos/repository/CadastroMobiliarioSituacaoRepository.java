/*
 * Plain CRUD repository for mobiliário situation records, keyed by a Long id, with no extra
 * queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioSituacao;

public interface CadastroMobiliarioSituacaoRepository extends CrudRepository<CadastroMobiliarioSituacao, Long> {
}
