/*
 * Adds a duplicate check to the inherited CRUD save flow for pareceristas. The repository is asked
 * about a conflict for the entity's id and person id before the standard pre-save hook runs.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;
import br.com.ralronex.tributos.repository.contencioso.PareceristaRepository;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class PareceristaService extends CrudService<Parecerista, Long> {
    private PareceristaRepository pareceristaRepository;

    public PareceristaService(PareceristaRepository pareceristaRepository) {
        this.pareceristaRepository = pareceristaRepository;
    }

    /**
     * A present Optional stops the save with a fixed message. The check needs getPessoa() to be
     * non-null, and it runs before the superclass beforeSave.
     */
    @Override
    protected void beforeSave(Parecerista entity, Authentication authentication) {
        pareceristaRepository
            .existsPareceristaComConflito(entity.getId(), entity.getPessoa().getId())
            .ifPresent(conflito -> {
                throw new EloValidationException(String.format("O Parecerista já existe!", conflito));
            });
        super.beforeSave(entity, authentication);
    }
}
