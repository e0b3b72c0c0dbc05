/*
 * Serves read-only views of dynamic fields. Paging and lookup of Campo come from the
 * ReadOnlyService base and are mapped to ModeloCampoElogeoDTO. A field's alternatives come from
 * CampoAlternativaRepository and are mapped to ModeloRespostaElogeoDTO. The bean is active only
 * outside the onpremise profile.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoAlternativaRepository;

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
public class OxyCampoElogeoService extends ReadOnlyService<Campo, Long> implements CampoElogeoService {

    /**
     * Used only to list the alternatives of one field.
     */
    private final CampoAlternativaRepository alternativaRepository;

    @Override
    public Page<ModeloCampoElogeoDTO> findAllCampo(Pageable page) {
        // Page.map converts each entry and keeps the page's number, size and total.
        return super.findAll(page).map(ModeloCampoElogeoDTO::from);

    }

    @Override
    public ModeloCampoElogeoDTO findCampoById(Long id) {
        // An unknown id raises EloValidationException instead of returning an empty result.
        return super.findById(id)
                .map(ModeloCampoElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o ModeloCampo com o id '%d'.", id)));
    }

    @Override
    public List<ModeloRespostaElogeoDTO> findRespostaByIdCampo(Long id) {
        // The campo is loaded first, so an unknown id throws EloValidationException instead of
        // returning an empty list. Alternatives are then queried with the entity's getId.
        Campo campo = super.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Campo com o id '%d'.", id)));
        // Alternatives keep the order the repository returns, and a field without alternatives
        // yields an empty list.
        return alternativaRepository.findByCampoId(campo.getId()).stream()
                .map(ModeloRespostaElogeoDTO::from)
                .collect(Collectors.toList());
    }
}
