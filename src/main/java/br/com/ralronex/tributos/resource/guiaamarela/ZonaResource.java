/*
 * CRUD for Zona in which the save, update, patch and remove hooks each check the GUIA_AMARELA
 * feature toggle for the current tenant. Each hook throws EloValidationException when the toggle
 * is off. Endpoints that reach none of these four hooks are not gated by this class.
 */
package br.com.ralronex.tributos.resource.guiaamarela;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.guiaamarela.Zona;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;

import lombok.AllArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/guia-amarela/zona")
public class ZonaResource extends CrudResource<Zona, Long> {

    private final FeatureToggleClient featureToggleClient;

    @Override
    public void beforeSave(Zona entity) {
        // The entity is not inspected, so the outcome depends only on the tenant's toggle.
        verificarFeatureHabilitada();
    }

    @Override
    public void beforeUpdate(Zona entity) {
        verificarFeatureHabilitada();
    }

    @Override
    public void beforeApplyPatch(Zona entity, Authentication authentication) {
        // The Authentication argument is ignored; the same tenant check as the other hooks
        // applies.
        verificarFeatureHabilitada();
    }

    @Override
    public void beforeRemove(Zona entity) {
        verificarFeatureHabilitada();
    }

    /**
     * This repeats the check in GuiaAmarelaResource with the same module, key and message, so a
     * change to the gating rule must be made in both places.
     */
    private void verificarFeatureHabilitada() {
        if (!featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FeatureToggleEnum.GUIA_AMARELA.name())) {
            throw new EloValidationException("A feature Guia Amarela não está habilitada para este tenant.");
        }
    }
}
