/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioCnae entities with Long
 * ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;

public interface MobiliarioCnaeRepository extends CrudRepository<CadastroMobiliarioCnae, Long>{


}
