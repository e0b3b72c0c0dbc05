/*
 * Adds two lookups by entity and exercise to the CrudService operations for EntidadeTributacao;
 * both delegate directly to EntidadeTributacaoRepository with no processing of their own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.repository.EntidadeTributacaoRepository;

import org.springframework.stereotype.Service;

@Service
public class EntidadeTributacaoService extends CrudService<EntidadeTributacao, Long> {

    private final EntidadeTributacaoRepository entidadeTributacaoRepository;

    public EntidadeTributacaoService(EntidadeTributacaoRepository entidadeTributacaoRepository) {
        this.entidadeTributacaoRepository = entidadeTributacaoRepository;
    }

    /**
     * Returns the sector size exactly as the repository query yields it for that entity and
     * exercise.
     */
    public Long findTamanhoSetorByEntidadeAndExercicio(Long entidade, Long exercicio) {
        return entidadeTributacaoRepository.findTamanhoSetorByEntidadeAndExercicio(entidade, exercicio);
    }

    /**
     * Returns the entity itself rather than an Optional, so the repository's result for no match
     * reaches the caller unchanged.
     */
    public EntidadeTributacao findByEntidadeIdAndExercicio(Long entidade, Long exercicio) {
        return entidadeTributacaoRepository.findByEntidadeIdAndExercicio(entidade, exercicio);
    }
}
