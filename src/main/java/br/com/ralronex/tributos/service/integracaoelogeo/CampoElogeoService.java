/*
 * Declares read access to eloGeo field models: a paged listing of fields, one field by id, and the
 * answer models that belong to a field.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CampoElogeoService {

    Page<ModeloCampoElogeoDTO> findAllCampo(Pageable pageable);

    ModeloCampoElogeoDTO findCampoById(Long id);

    List<ModeloRespostaElogeoDTO> findRespostaByIdCampo(Long idCampo);

}
