/*
 * Looks up a ModeloGrupo by id and maps each of its ModeloCampo entries to a
 * ModeloCampoGeomaisDTO. An unknown id raises a validation exception.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import static java.lang.String.format;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloGrupo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ModeloGrupoGeomaisService extends CrudService<ModeloGrupo, Long> {

    public List<ModeloCampoGeomaisDTO> findCamposByIdGrupo(final Long id) {
        // No repository is injected here; the lookup uses getCrudRepository() inherited from
        // CrudService. An unknown id throws EloValidationException rather than yielding an empty
        // list.
        ModeloGrupo modeloGrupo = getCrudRepository().findById(id)
                .orElseThrow(() ->
                        new EloValidationException(format("Não foi possível encontrar o ModeloGrupo com o id '%d'.", id)));
        return modeloGrupo.getModeloCampos().stream()
                .map(ModeloCampoGeomaisDTO::from)
                .collect(Collectors.toList());
    }
}
