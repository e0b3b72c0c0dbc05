/*
 * Before a professional–profession link is saved, assigns it the owning professional's next
 * sequence number when it has none, then continues with the base `CrudService` pre-save hook.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalProfissao;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProfissionalProfissaoService extends CrudService<ProfissionalProfissao, Long> {

    private final ProfissionalService profissionalService;

    @Override
    protected void beforeSave(final ProfissionalProfissao entity, final Authentication authentication) {
        // An existing sequence is kept, so updates never renumber. The owning professional is
        // found by its person id, and the lookup throws `EloValidationException` if none exists.
        if (Objects.isNull(entity.getSequencia())) {
            Long pessoaId = entity.getProfissional().getId().getPessoa().getId();
            Profissional profissional = profissionalService.findByIdPessoaId(pessoaId);
            entity.setSequencia(profissional.getNextSequencia());
        }
        super.beforeSave(entity, authentication);
    }
}
