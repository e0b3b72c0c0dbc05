/*
 * Stores MobiliarioPublicidade records through CrudService. Before every insert and every edit, it
 * replaces the CadastroImobiliario attached to the entity with the one found by that instance's
 * CadastroGeral, so the entity is saved pointing at a looked-up record rather than the instance it
 * arrived with.
 */
package br.com.ralronex.tributos.service.publicidade;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.publicidade.MobiliarioPublicidade;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class MobiliarioPublicidadeService extends CrudService<MobiliarioPublicidade, Long> {

    private final CadastroImobiliarioService cadastroImobiliarioService;

    @Override
    protected void beforeInsert(MobiliarioPublicidade entity) {
        resolveCadastroImobiliario(entity);
    }

    @Override
    protected void beforeEdit(MobiliarioPublicidade entity) {
        resolveCadastroImobiliario(entity);
    }

    private void resolveCadastroImobiliario(MobiliarioPublicidade entity) {
        // Nothing is replaced when either the CadastroImobiliario or its CadastroGeral is null.
        // Otherwise a failed lookup throws from findByCadastroGeralOrThrow, and the exception
        // leaves this hook.
        if (entity.getCadastroImobiliario() != null && entity.getCadastroImobiliario().getCadastroGeral() != null) {
            entity.setCadastroImobiliario(cadastroImobiliarioService.findByCadastroGeralOrThrow(entity.getCadastroImobiliario().getCadastroGeral()));
        }
    }
}
