package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ModeloGrupo;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloGrupoElogeoDTO;
import br.com.ralronex.tributos.repository.ModeloGrupoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Generated;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Profile("onpremise")
@Service
public class AiseGrupoElogeoService implements GrupoElogeoService {

    private final ModeloGrupoRepository modeloGrupoRepository;

    @Override
    public Page<ModeloGrupoElogeoDTO> findAllGrupo(Pageable page) {
        return modeloGrupoRepository.findAll(page).map(ModeloGrupoElogeoDTO::from);
    }

    @Override
    public ModeloGrupoElogeoDTO findGrupoById(Long id) {
        return modeloGrupoRepository.findById(id)
                .map(ModeloGrupoElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloGrupo com o id '%d'.", id)));
    }

    @Override
    public List<ModeloCampoElogeoDTO> findCamposByIdGrupo(Long id) {
        ModeloGrupo modeloGrupo = modeloGrupoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloGrupo com o id '%d'.", id)));

        return modeloGrupo.getModeloCampos()
                .stream()
                .map(ModeloCampoElogeoDTO::from)
                .collect(Collectors.toList());
    }

    @Generated
    public AiseGrupoElogeoService(final ModeloGrupoRepository modeloGrupoRepository) {
        this.modeloGrupoRepository = modeloGrupoRepository;
    }
}
