/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioSituacao entities keyed by
 * Long ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioSituacao;

public interface MobiliarioSituacaoRepository extends CrudRepository<CadastroMobiliarioSituacao, Long>{


}
