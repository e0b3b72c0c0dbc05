/*
 * Gives read-only access to field models for the geo integration, built on the generic
 * ReadOnlyService. It can return a page of fields, one field by id, or the answer models of one
 * field, each mapped to its integration DTO. A lookup by id that finds nothing raises a validation
 * error that includes the id.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.ModeloCampo;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Profile("onpremise")
@Service
public class AiseCampoElogeoService extends ReadOnlyService<ModeloCampo, Long> implements CampoElogeoService {

    @Override
    public Page<ModeloCampoElogeoDTO> findAllCampo(Pageable page) {
        // Page.map keeps the paging metadata and converts only the content.
        return super.findAll(page).map(ModeloCampoElogeoDTO::from);
    }

    @Override
    public ModeloCampoElogeoDTO findCampoById(Long id) {
        return super.findById(id)
                .map(ModeloCampoElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloCampo com o id '%d'.", id)));
    }

    @Override
    public List<ModeloRespostaElogeoDTO> findRespostaByIdCampo(Long id) {
        // The answers are read from the field's own collection, so an unknown id fails with an
        // error instead of returning an empty list.
        ModeloCampo modeloCampo = super.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloCampo com o id '%d'.", id)));
        return modeloCampo.getModeloRespostas().stream().map(ModeloRespostaElogeoDTO::from).collect(Collectors.toList());
    }
}
