/*
 * Gives read-only access to answer models for the geo integration, on top of the generic
 * ReadOnlyService. It returns a page of answers or one answer by id, each converted to its DTO. A
 * missing id ends in a validation error that includes the id.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Profile("onpremise")
@Service
public class AiseRespostaElogeoService extends ReadOnlyService<ModeloResposta, Long> implements RespostaElogeoService {

    @Override
    public Page<ModeloRespostaElogeoDTO> findAllResposta(Pageable pageable) {
        // Page.map converts only the content and keeps the page metadata.
        return findAll(pageable).map(ModeloRespostaElogeoDTO::from);
    }

    @Override
    public ModeloRespostaElogeoDTO findRespostaById(Long id) {
        // An empty Optional from findById becomes EloValidationException rather than a null
        // result.
        return findById(id)
                .map(ModeloRespostaElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Modelo Resposta com o id '%d'.", id)));
    }
}
