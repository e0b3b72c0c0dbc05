/*
 * Serves read-only views of field groups straight from GrupoCampoRepository. Groups are mapped to
 * ModeloGrupoElogeoDTO and each group's fields to ModeloCampoElogeoDTO. The bean is active only
 * outside the onpremise profile.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloGrupoElogeoDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.GrupoCampoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Profile("!onpremise")
@Service
@RequiredArgsConstructor
public class OxyGrupoElogeoService implements GrupoElogeoService {

    private final GrupoCampoRepository grupoCampoRepository;

    @Override
    public Page<ModeloGrupoElogeoDTO> findAllGrupo(Pageable page) {
        // Page.map keeps the paging metadata while converting each group.
        return grupoCampoRepository.findAll(page).map(ModeloGrupoElogeoDTO::from);
    }

    @Override
    public ModeloGrupoElogeoDTO findGrupoById(Long id) {
        // An unknown id leads to EloValidationException rather than an empty value.
        return grupoCampoRepository.findById(id)
                .map(ModeloGrupoElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloGrupo com o id '%d'.", id)));
    }

    @Override
    public List<ModeloCampoElogeoDTO> findCamposByIdGrupo(Long id) {
        GrupoCampo grupoCampo = grupoCampoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Grupo com o id '%d'.", id)));

        // Fields are read through the group entity's campos association, so this method calls no
        // field repository. A group with no fields yields an empty list.
        return grupoCampo.getCampos().stream()
                .map(ModeloCampoElogeoDTO::from)
                .collect(Collectors.toList());
    }
}
