/*
 * Declares a paged search returning CadastroMobiliarioMobileDTO filtered by name and
 * activity-group code. CadastroMobiliarioRepository extends it.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.tributos.dto.mobile.CadastroMobiliarioMobileDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public interface CadastroMobiliarioRepositoryCustom {

    Page<CadastroMobiliarioMobileDTO> searchCadastrosAtivosByNomeAndGrupoAtividade (String nome, String codigoGrupoAtividade, Pageable pageable);

}
