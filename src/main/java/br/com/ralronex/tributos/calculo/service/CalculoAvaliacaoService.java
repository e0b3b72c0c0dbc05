/*
 * Adds save-time validation to the CRUD of CalculoAvaliacao. Script identifiers must be unique.
 * Only one record may exist per entidade and exercício. Every script line is linked back to its
 * parent evaluation.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.repository.CalculoAvaliacaoRepository;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;

import java.util.Optional;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class CalculoAvaliacaoService extends CrudService<CalculoAvaliacao, Long> {

    private final CalculoAvaliacaoRepository calculoAvaliacaoRepository;

    public CalculoAvaliacaoService(CalculoAvaliacaoRepository calculoAvaliacaoRepository) {
        this.calculoAvaliacaoRepository = calculoAvaliacaoRepository;
    }

    @Override
    protected void beforeSave(final CalculoAvaliacao entity, final Authentication authentication) {
        super.beforeSave(entity, authentication);
        // The base hook runs first. Both checks then throw EloValidationException, so nothing is
        // saved when either fails.
        final Optional<String> identificadorDuplicado = entity.getIdentificadorDuplicado();
        if (identificadorDuplicado.isPresent()) {
            throw new EloValidationException(String.format("Identificador %s está duplicado.", identificadorDuplicado.get()));
        }
        // A record found for the same entidade and exercício is accepted only when it is the
        // entity being saved. A new entity has a null id, and other.getId().equals(null) is false,
        // so any existing record for that pair blocks the save.
        findByEntidadeAndExercicio(entity.getEntidade(), entity.getExercicio())
                .filter(other -> !other.getId().equals(entity.getId()))
                .ifPresent(other -> {
                    throw new EloValidationException(String.format("Já existe um registro para o exercício %d e entidade %d.",
                            entity.getExercicio(), entity.getEntidade()));
                });
        // Lines are linked to the parent only after both checks pass.
        entity.getScript().forEach(linha -> linha.setCalculoAvaliacao(entity));
    }

    public Optional<CalculoAvaliacao> findByEntidadeAndExercicio(Long entidade, Long exercicio) {
        return calculoAvaliacaoRepository.findByEntidadeAndExercicio(entidade, exercicio);
    }
}
