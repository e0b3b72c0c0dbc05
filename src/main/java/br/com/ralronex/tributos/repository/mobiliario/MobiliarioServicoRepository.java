/*
 * Provides CRUD for CadastroMobiliarioServico. It adds a derived finder filtering one cadastro's
 * services by the exercicio of the linked servico.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioServico;

import java.util.List;

public interface MobiliarioServicoRepository extends CrudRepository<CadastroMobiliarioServico, Long>{


	List<CadastroMobiliarioServico> findByCadastroMobiliarioIdAndServicoExercicio(Long id, Long exercicioCorrente);

}
