/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioHorarioEspecial entities
 * keyed by Long identifiers.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioHorarioEspecial;

public interface MobiliarioHorarioEspecialRepository extends CrudRepository<CadastroMobiliarioHorarioEspecial, Long>{


}
