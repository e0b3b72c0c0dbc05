/*
 * Maps Alternativa rows to ModeloRespostaElogeoDTO for a paged listing and for single lookups.
 * Each single lookup turns a missing row into EloValidationException, and only the paged listing
 * can come back empty. The bean is active only outside the onpremise profile.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.CustomRespostaRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Exposes Alternativa entities as ModeloRespostaElogeoDTO. Data access comes from ReadOnlyService;
 * the lookup by id and funcionalidade goes through CustomRespostaRepository.
 */
@Profile("!onpremise")
@Service
@RequiredArgsConstructor
public class OxyRespostaElogeoService extends ReadOnlyService<Alternativa, Long> implements RespostaElogeoService {

    /**
     * Used only by the overload that also filters by funcionalidade.
     */
    private final CustomRespostaRepository customRespostaRepository;

    @Override
    public Page<ModeloRespostaElogeoDTO> findAllResposta(Pageable pageable) {
        // Page.map keeps the paging metadata while converting each alternative.
        return this.findAll(pageable).map(ModeloRespostaElogeoDTO::from);
    }

    @Override
    public ModeloRespostaElogeoDTO findRespostaById(Long id) {
        // Lookup by id alone ignores funcionalidade, so any alternative with that id matches.
        return this.findById(id)
                .map(ModeloRespostaElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Modelo Resposta com o id '%d'.", id)));
    }

    /**
     * RespostaElogeoService does not declare this overload, so callers need this class's type to
     * reach it. The id matches only when the alternative also fits the given funcionalidade, and
     * the funcionalidade's getValue appears in the error message.
     */
    public ModeloRespostaElogeoDTO findRespostaById(Long id, FuncionalidadeCampo funcionalidade) {
        return customRespostaRepository.findRespostaByIdAndFuncionalidade(id, funcionalidade)
                .map(ModeloRespostaElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Não foi possível encontrar o Modelo Resposta com o id '%d' e funcionalidade %s.", id, funcionalidade.getValue())));
    }


}
