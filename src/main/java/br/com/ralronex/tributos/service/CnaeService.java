/*
 * CrudService for CNAE records. Before each save it points the MEI activity children and the
 * service links back at the CNAE. It then rejects a CNAE that lists the same service twice, and
 * only after that defers to the parent hook. It also offers a lookup by code.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Cnae;
import br.com.ralronex.tributos.domain.CnaeServico;
import br.com.ralronex.tributos.repository.CnaeRepository;

import java.util.HashSet;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * Este serviço é referente ao cadastro de Código de Atividades Econômicas
 */
@Service
@RequiredArgsConstructor
public class CnaeService extends CrudService<Cnae, Long> {

	private final CnaeRepository repository;

    @Override
    protected void beforeSave(Cnae entity, Authentication authentication) {
        // Each child gets its back-reference to the entity being saved, so children added without
        // it are still tied to this CNAE.
        entity.getAtividadeMEIS().stream().forEach(item -> item.setCnae(entity));
        entity.getCnaeServico().stream().forEach(item -> item.setCnae(entity));

        final HashSet<Object> servicoDuplicado = new HashSet<>();

        // HashSet.add returns false on a repeat, so for services A, B, A the third entry fails;
        // equality depends on the servico type's equals and hashCode.
        for (CnaeServico cs : entity.getCnaeServico()) {
            if (!servicoDuplicado.add(cs.getServico())) {
                throw new EloValidationException("Duplicação nos serviços da CNAE!");
            }
        }

        super.beforeSave(entity, authentication);
    }

    public Cnae findByCodigo(String codigo) {
        return repository.findByCodigo(codigo);
    }

}
