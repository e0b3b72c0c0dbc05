/*
 * CRUD service for Servico that blocks saving or deleting a service whose vinculoMunicipal is
 * TRUE, and exposes a method the desdobro service uses to set that flag.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Servico;
import br.com.ralronex.tributos.repository.ServicoRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ServicoService extends CrudService<Servico, Long> {

    private final ServicoRepository servicoRepository;

    /**
     * A null or FALSE flag counts as not linked, so the save goes ahead.
     */
    @Override
    public void beforeSave(Servico entity, Authentication authentication) {
        if (Boolean.TRUE.equals(entity.getVinculoMunicipal())) {
            throw new EloValidationException("Serviço principal vinculado a um serviço municipal ativo não pode ser atualizado!");
        }
    }

    /**
     * Same rule as beforeSave: the links must be removed first, which clears the flag through the
     * desdobro service.
     */
    @Override
    public void beforeDelete(Servico entity, Authentication authentication) {
        if (Boolean.TRUE.equals(entity.getVinculoMunicipal())) {
            throw new EloValidationException("Serviço principal vinculado a serviço municipal ativo não pode ser excluído! Remova os vínculos, em seguida tente de novo.");
        }
    }

    /**
     * Sets the flag and saves through the repository directly rather than through this service's
     * save, so the beforeSave rule here does not block setting or clearing it.
     */
    public void updateVinculoMunicipal(Servico servico, Boolean vinculo) {
        servico.setVinculoMunicipal(vinculo);
        servicoRepository.save(servico);
    }
}
