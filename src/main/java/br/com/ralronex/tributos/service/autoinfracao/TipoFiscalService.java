/*
 * Guards tipos de fiscal. A save is rejected when the repository reports a conflict on the
 * descrição. A delete is rejected while FiscalRepository finds any fiscal still linked to the
 * tipo. Each method runs the base hook first, and both refusals throw EloValidationException with
 * the id or descrição in the message.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.autoinfracao.TipoFiscal;
import br.com.ralronex.tributos.repository.autoinfracao.FiscalRepository;
import br.com.ralronex.tributos.repository.autoinfracao.TipoFiscalRepository;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class TipoFiscalService extends CrudService<TipoFiscal, Long> {

    private final FiscalRepository fiscalRepository;
    private final TipoFiscalRepository tipoFiscalRepository;

    @Override
    protected void beforeSave(TipoFiscal entity, Authentication authentication) {
        super.beforeSave(entity, authentication);

        // The record's own id goes with the descrição, and it is null for a new tipo. The message
        // quotes the descrição, so an empty or blank one shows as ''.
        if (tipoFiscalRepository.existsComConflito(entity.getId(), entity.getDescricao())) {
            throw new EloValidationException(String.format("Já existe um tipo de fiscal com a descrição '%s'.", entity.getDescricao()));
        }
    }

    @Override
    protected void beforeDelete(TipoFiscal entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);

        // valida se o tipo de fiscal está vinculado com algum fiscal
        if (fiscalRepository.existsByTipoFiscal(entity.getId())) {
            // Throwing here stops the deletion, so a tipo can only be removed once no fiscal
            // references its id.
            throw new EloValidationException(String.format("Não é possível excluir o tipo de fiscal %d - %s pois ele está vinculado com um fiscal", entity.getId(), entity.getDescricao()));
        }

    }

}
