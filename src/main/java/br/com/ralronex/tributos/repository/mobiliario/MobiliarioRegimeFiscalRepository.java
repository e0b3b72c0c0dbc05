/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioRegimeFiscal entities
 * keyed by Long ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioRegimeFiscal;

public interface MobiliarioRegimeFiscalRepository extends CrudRepository<CadastroMobiliarioRegimeFiscal, Long>{


}
