/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioAtividade entities keyed
 * by Long ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioAtividade;

public interface MobiliarioAtividadeRepository extends CrudRepository<CadastroMobiliarioAtividade, Long>{


}
