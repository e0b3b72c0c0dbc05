/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioCbo entities with Long
 * ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCbo;

public interface MobiliarioCboRepository extends CrudRepository<CadastroMobiliarioCbo, Long>{


}
