/*
 * Exposes CadastroImobiliarioZoneamento through the generic CrudResource endpoints, plus a lookup
 * by cadastro imobiliário id, behind the GUIA_AMARELA feature toggle of the current tenant. The
 * read handlers check the toggle before delegating to the service or to CrudResource. The hooks
 * CrudResource exposes for save, patch and remove run the same check. When the toggle is off, each
 * of these entry points throws EloValidationException from verificarFeatureHabilitada.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioZoneamento;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.service.CadastroImobiliarioZoneamentoService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor taking both final fields, and Spring uses it for injection.
 */
@AllArgsConstructor
@RestController
@RequestMapping("/api/cadastro-imobiliario-zoneamento")
public class CadastroImobiliarioZoneamentoResource extends CrudResource<CadastroImobiliarioZoneamento, Long> {

    private final CadastroImobiliarioZoneamentoService cadastroImobiliarioZoneamentoService;
    private final FeatureToggleClient featureToggleClient;


    @GetMapping("/por-cadastro-imobiliario/{id}")
    public ResponseEntity<List<CadastroImobiliarioZoneamento>> findByCadastroImobiliario(@PathVariable("id") Long id) {
        // The toggle is checked before the service is touched, so a disabled tenant never reaches
        // findByCadastroImobiliario.
        verificarFeatureHabilitada();
        return ResponseEntity.ok(cadastroImobiliarioZoneamentoService.findByCadastroImobiliario(id));
    }

    /**
     * Overrides the inherited listing only to add the toggle check. RSQL filtering and paging stay
     * in super.findAll.
     */
    @Override
    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<Page<CadastroImobiliarioZoneamento>> findAll(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        verificarFeatureHabilitada();
        return super.findAll(search, pageable);
    }

    @Override
    @GetMapping("/{id}")
    public ResponseEntity<CadastroImobiliarioZoneamento> findOne(@PathVariable("id") Long id) {
        verificarFeatureHabilitada();
        return super.findOne(id);
    }

    /**
     * The save, patch and remove hooks ignore the entity and authentication. Each exists only to
     * run the toggle check, and that check's exception propagates out of the hook.
     */
    @Override
    public void beforeSave(CadastroImobiliarioZoneamento entity) {
        verificarFeatureHabilitada();
    }

    @Override
    public void beforeApplyPatch(CadastroImobiliarioZoneamento entity, Authentication authentication) {
        verificarFeatureHabilitada();
    }

    @Override
    public void beforeRemove(CadastroImobiliarioZoneamento entity) {
        verificarFeatureHabilitada();
    }


    /**
     * Returns true unconditionally, without consulting the feature toggle.
     */
    public boolean disablePut() {
        return true;
    }

    /**
     * Queries the toggle on every call for module OXY_TRIBUTOS, using the enum constant's name as
     * the key. A disabled result yields EloValidationException with a fixed message.
     */
    private void verificarFeatureHabilitada() {
        if (!featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FeatureToggleEnum.GUIA_AMARELA.name())) {
            throw new EloValidationException("A feature Guia Amarela não está habilitada para este tenant.");
        }
    }
}
