/*
 * Saves and deletes ServicoDesdobroMunicipal records and keeps the parent Servico's
 * vinculoMunicipal flag in step with whether an active desdobro exists for its código. save
 * rejects a duplicate servico and desdobrado pair, delegates to CrudService, then recomputes the
 * flag, while afterDelete clears the flag once no active desdobro remains. The flag is written
 * through ServicoService.updateVinculoMunicipal.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ServicoDesdobroMunicipal;
import br.com.ralronex.tributos.repository.ServicoDesdobroMunicipalRepository;

import com.google.common.base.Objects;

import javax.persistence.EntityExistsException;
import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ServicoDesdobroMunicipalService extends CrudService<ServicoDesdobroMunicipal, Long> {

    private final ServicoService servicoService;

    private final ServicoDesdobroMunicipalRepository repository;

    /**
     * {@inheritDoc}
     * <p>
     * Faz a validação de duplicidade no cadastro de serviço municipal <br>
     * Em seguida atualiza o vínculo do servico pai com serviço municipal
     */
    @Transactional
    @Override
    public ServicoDesdobroMunicipal save(ServicoDesdobroMunicipal servicoDesdobroMunicipal, Authentication authentication) {
        // Runs before super.save so a duplicate is rejected before anything is persisted.
        validateDuplicacaoServicoDesdobro(servicoDesdobroMunicipal);

        ServicoDesdobroMunicipal servicoDesDobroSalvo = super.save(servicoDesdobroMunicipal, authentication);

        // Runs after saving so the existence query sees the record just saved, including any
        // change to its ativo state.
        atualizarVinculoDeServicoPrincipal(servicoDesDobroSalvo);

        return servicoDesDobroSalvo;
    }

    private void atualizarVinculoDeServicoPrincipal(ServicoDesdobroMunicipal servicoDesDobroSalvo) {
        // The flag is set FALSE whenever no active desdobro exists for the codigo. It is set TRUE
        // only when one exists and the flag is not already TRUE, so a null flag is also set.
        boolean temVinculoAtivo = this.existsServicoComServicoDesdobroAtivo(servicoDesDobroSalvo.getCodigoServico());

        if (!temVinculoAtivo) {
            servicoService.updateVinculoMunicipal(servicoDesDobroSalvo.getServico(), Boolean.FALSE);
        }

        if (temVinculoAtivo && !Boolean.TRUE.equals(servicoDesDobroSalvo.getServico().getVinculoMunicipal())) {
            servicoService.updateVinculoMunicipal(servicoDesDobroSalvo.getServico(), Boolean.TRUE);
        }

        if (!temVinculoAtivo && Boolean.TRUE.equals(servicoDesDobroSalvo.getServico().getVinculoMunicipal())) {
            servicoService.updateVinculoMunicipal(servicoDesDobroSalvo.getServico(), Boolean.FALSE);
        }

    }

    private void validateDuplicacaoServicoDesdobro(ServicoDesdobroMunicipal desdobro) {

        // Looks up by the parent service's code and the desdobrado code; the filter ignores the
        // record itself, so re-saving an existing desdobro passes, while a new one with a null id
        // clashes with any match.
        repository.findByCodigoServicoAndServicoDesdobrado(
                desdobro.getServico().getServico(),
                desdobro.getServicoDesdobrado()
                )
                .filter(item -> !Objects.equal(desdobro.getId(), item.getId()))
                .ifPresent(item -> {
                    String mensagem = String.format(
                            "Serviço %d vinculado a serviço municipal de código %s já cadastrado. Revise status ativo ou serviço municipal!",
                            desdobro.getServico().getServico(),
                            desdobro.getServicoDesdobrado());
                    // Thrown inside the lambda, so save stops before super.save runs.
                    throw new EntityExistsException(mensagem);
                });
    }

    @Override
    public void afterDelete(ServicoDesdobroMunicipal entity, Authentication authentication) {
        // Only clears the flag; a delete never sets it to TRUE.
        if (!this.existsServicoComServicoDesdobroAtivo(entity.getCodigoServico())) {
            servicoService.updateVinculoMunicipal(entity.getServico(), Boolean.FALSE);
        }
    }

    /**
     * True when at least one desdobro with this código is ativo; inactive ones don't count.
     */
    public boolean existsServicoComServicoDesdobroAtivo(Long codigoServico) {
        return repository.existsByCodigoServicoAndAtivo(codigoServico, Boolean.TRUE);
    }
}
