/*
 * Validates and serves fiscal records on top of the generic CrudService. Before a save, the tipo
 * fiscal id is copied from the tipo relation when it is absent. Two repository checks then look
 * for a conflict with the código or the pessoa within the same tipo, and either one throws
 * EloValidationException. getNextCodigoFiscal passes straight to the repository to obtain the next
 * código for a given tipo.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.autoinfracao.Fiscal;
import br.com.ralronex.tributos.repository.autoinfracao.FiscalRepository;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class FiscalService extends CrudService<Fiscal, Long> {

    private final FiscalRepository fiscalRepository;

    /**
     * Pure delegation: the repository computes the value from the tipo fiscal id given, and
     * nothing is added or checked here.
     */
    public Long getNextCodigoFiscal(Long idTipoFiscal) {
        return fiscalRepository.getNextCodigoFiscal(idTipoFiscal);
    }

    @Override
    protected void beforeSave(Fiscal entity, Authentication authentication) {
        // tipoFiscal is filled only when it is null and a tipo object exists, so an explicitly set
        // tipoFiscal is kept. When both are null, the checks below receive a null tipo id.
        if (Objects.isNull(entity.getTipoFiscal()) && Objects.nonNull(entity.getTipo())) {
            entity.setTipoFiscal(entity.getTipo().getId());
        }

        // The record's own id travels with the tipo and código, and it is null for a record not
        // yet saved.
        if (fiscalRepository.existsComConflito(entity.getId(), entity.getTipoFiscal(), entity.getFiscal())) {
            throw new EloValidationException(String.format("Já existe um fiscal com o código %d e o tipo %d - %s", entity.getFiscal(), entity.getTipo().getId(), entity.getTipo().getDescricao()));
        }

        if (fiscalRepository.existsComConflitoPessoa(entity.getId(), entity.getTipoFiscal(), entity.getPessoa())) {
            throw new EloValidationException(String.format("Já existe um fiscal com tipo %d - %s e pessoa %d - %s", entity.getTipo().getId(), entity.getTipo().getDescricao(), entity.getPessoa().getId(), entity.getPessoa().getNome()));
        }
    }
}
