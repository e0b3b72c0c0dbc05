/*
 * Exposes the inherited CrudRepository operations for CadastroMobiliarioVeiculo entities keyed by
 * Long ids.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioVeiculo;

public interface MobiliarioVeiculoRepository extends CrudRepository<CadastroMobiliarioVeiculo, Long>{


}
