/*
 * Exposes Campo entities, read through the inherited read-only service, as Geomais DTOs: a paged
 * listing, a lookup by id, and the respostas of one campo. A lookup that finds no Campo raises
 * EloValidationException with the id in the message. Respostas are fetched from
 * CustomRespostaRepository only after the campo itself has been found.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.CustomRespostaRepository;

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
public class OxyCampoGeomaisService extends ReadOnlyService<Campo, Long> implements CampoGeomaisService {

    private final CustomRespostaRepository respostaRepository;

    @Override
    public Page<ModeloCampoGeomaisDTO> findAllCampo(Pageable page) {
        // Page.map keeps the page metadata, such as the total count and the page number, and
        // converts only the content to DTOs.
        return super.findAll(page).map(ModeloCampoGeomaisDTO::from);
    }

    @Override
    public ModeloCampoGeomaisDTO findCampoById(Long id) {
        return super.findById(id)
                .map(ModeloCampoGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloCampo com o id '%d'.", id)));
    }

    @Override
    public List<ModeloRespostaGeomaisDTO> findRespostaByIdCampo(Long id) {
        // The campo is loaded first, so an unknown id fails with an error instead of returning an
        // empty list.
        Campo campo = super.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Campo com o id '%d'.", id)));
        // The loaded entity's id is passed to the repository, and each resposta is converted on
        // its own, keeping the order the repository returns.
        return respostaRepository.findRespostaByIdCampo(campo.getId()).stream().map(resposta -> ModeloRespostaGeomaisDTO.from(resposta)).collect(Collectors.toList());
    }
}
