/*
 * Declares read access to eloGeo group models: a paged listing of groups, one group by id, and the
 * field models that belong to a group.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloGrupoElogeoDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface GrupoElogeoService {

    Page<ModeloGrupoElogeoDTO> findAllGrupo(Pageable pageable);

    ModeloGrupoElogeoDTO findGrupoById(Long id);

    List<ModeloCampoElogeoDTO> findCamposByIdGrupo(Long id);

}
