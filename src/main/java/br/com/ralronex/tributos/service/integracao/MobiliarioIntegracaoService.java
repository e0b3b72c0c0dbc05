/*
 * Exposes the integration operations, each running in a transaction: preview only maps the
 * payload, create maps and saves a new record, and update loads an existing record, merges the
 * payload into it and saves it.
 */
package br.com.ralronex.tributos.service.integracao;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.CadastroMobiliarioDTO;
import br.com.ralronex.tributos.dto.integracao.MobiliarioIntegracaoEmpresaDTO;
import br.com.ralronex.tributos.service.CadastroMobiliarioService;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@AllArgsConstructor
public class MobiliarioIntegracaoService {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final MobiliarioIntegracaoMapperService mobiliarioIntegracaoMapperService;

    /**
     * Builds the entity without saving it, but still runs every repository lookup and can throw
     * for an unknown situation.
     */
    public CadastroMobiliario preview(MobiliarioIntegracaoEmpresaDTO empresa) {
        return mobiliarioIntegracaoMapperService.from(empresa);
    }

    public CadastroMobiliarioDTO create(MobiliarioIntegracaoEmpresaDTO empresa) {
        CadastroMobiliario cadastroMobiliario = mobiliarioIntegracaoMapperService.from(empresa);
        return cadastroMobiliarioService.saveCadastroMobiliario(cadastroMobiliario);
    }

    /**
     * The entity found by id is mutated in place by merge before it is passed to save.
     */
    public CadastroMobiliarioDTO update(Long cadastroGeral, MobiliarioIntegracaoEmpresaDTO empresa) {
        CadastroMobiliario cadastroMobiliarioFound = cadastroMobiliarioService.findCadastroMobiliarioById(cadastroGeral);
        return cadastroMobiliarioService
                .saveCadastroMobiliario(mobiliarioIntegracaoMapperService.merge(empresa, cadastroMobiliarioFound));
    }
}
