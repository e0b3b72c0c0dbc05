/*
 * Looks up a ModeloCampo by id through the injected repository and returns its ModeloResposta
 * entries converted to ModeloRespostaGeomaisDTO objects. An unknown id stops the lookup with a
 * validation exception instead of producing a list.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import static java.lang.String.format;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloCampo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.repository.ModeloCampoRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ModeloCampoGeomaisService extends CrudService<ModeloCampo, Long> {

    private final ModeloCampoRepository modeloCampoRepository;

    public ModeloCampoGeomaisService(ModeloCampoRepository modeloCampoRepository) {
        this.modeloCampoRepository = modeloCampoRepository;
    }

    public List<ModeloRespostaGeomaisDTO> findRespostaByIdCampo(final Long id) {
        // A missing id throws EloValidationException with the id in the message rather than
        // returning an empty list, so callers can tell an unknown field apart from a field that
        // has no answers.
        ModeloCampo modeloCampo = modeloCampoRepository.findById(id).orElseThrow(() ->
                new EloValidationException(format("Não foi possível encontrar o ModeloCampo com o id '%d'.", id)));
        return modeloCampo.getModeloRespostas().stream().map(ModeloRespostaGeomaisDTO::from).collect(Collectors.toList());
    }
}
