/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioListaServico entities
 * keyed by Long ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioListaServico;

public interface MobiliarioListaServicoRepository extends CrudRepository<CadastroMobiliarioListaServico, Long>{


}
