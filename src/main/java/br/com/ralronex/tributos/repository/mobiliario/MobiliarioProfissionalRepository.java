/*
 * Provides CRUD for CadastroMobiliarioProfissional. It adds a derived finder that loads the rows
 * of several cadastros in one IN query.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioProfissional;

import java.util.List;

public interface MobiliarioProfissionalRepository extends CrudRepository<CadastroMobiliarioProfissional, Long>{

    List<CadastroMobiliarioProfissional> findByCadastroMobiliarioIdIn(List<Long> ids);

}
