/*
 * Serves GrupoCampo entities from GrupoCampoRepository as Geomais DTOs: a paged listing, a lookup
 * by id, and the campos that belong to one grupo. A missing id raises EloValidationException
 * naming that id. Campos are read from the grupo's own collection rather than through a separate
 * query, so the grupo must be found first.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloGrupoGeomaisDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.GrupoCampoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Profile({"!onpremise"})
@Service
@AllArgsConstructor
public class OxyGrupoGeomaisService implements GrupoGeomaisService {

    private final GrupoCampoRepository grupoCampoRepository;

    @Override
    public Page<ModeloGrupoGeomaisDTO> findAllGrupo(Pageable page) {
        // Page.map keeps the paging metadata and converts only the page content to DTOs.
        return grupoCampoRepository.findAll(page).map(ModeloGrupoGeomaisDTO::from);
    }

    @Override
    public ModeloGrupoGeomaisDTO findGrupoById(Long id) {
        return grupoCampoRepository.findById(id)
                .map(ModeloGrupoGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloGrupo com o id '%d'.", id)));
    }

    @Override
    public List<ModeloCampoGeomaisDTO> findCamposByIdGrupo(Long id) {
        // An unknown id throws here, so callers never get an empty list for a grupo that does not
        // exist.
        GrupoCampo grupoCampo = grupoCampoRepository.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Grupo com o id '%d'.", id)));
        // Campos come from the loaded entity's collection, and each one is converted with the same
        // factory used for single campo lookups.
        return grupoCampo.getCampos().stream().map(campo -> ModeloCampoGeomaisDTO.from(campo)).collect(Collectors.toList());
    }
}
