/*
 * Exposes the inherited CrudRepository operations for BoletimMobiliario entities keyed by Long
 * ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.BoletimMobiliario;

public interface BoletimMobiliarioRepository extends CrudRepository<BoletimMobiliario, Long>{

}
