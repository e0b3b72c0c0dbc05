/*
 * Takes a validated company payload at three JSON endpoints under /api/integracao/mobiliario,
 * hands it to the injected integration service and wraps each result in a 200 response. Preview
 * returns the domain entity the service builds, while create and update return the service's DTO.
 * Update also passes the id from the path. The class keeps no state beyond the service reference,
 * which Lombok injects through the generated constructor.
 */
package br.com.ralronex.tributos.resource.integracao;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.CadastroMobiliarioDTO;
import br.com.ralronex.tributos.dto.integracao.MobiliarioIntegracaoEmpresaDTO;
import br.com.ralronex.tributos.service.integracao.MobiliarioIntegracaoService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/integracao/mobiliario")
public class MobiliarioIntegracaoResource {

    private final MobiliarioIntegracaoService mobiliarioIntegracaoService;

    /**
     * Returns a CadastroMobiliario entity rather than a DTO, unlike create and update. Whether
     * anything is stored depends on the service.
     */
    @PostMapping(value = "/preview")
    public ResponseEntity<CadastroMobiliario> preview(@Valid @RequestBody MobiliarioIntegracaoEmpresaDTO empresa) {
        return ResponseEntity.ok(mobiliarioIntegracaoService.preview(empresa));
    }

    @PostMapping
    public ResponseEntity<CadastroMobiliarioDTO> create(@Valid @RequestBody MobiliarioIntegracaoEmpresaDTO empresa) {
        return ResponseEntity.ok(mobiliarioIntegracaoService.create(empresa));
    }

    /**
     * The path segment binds to Long cadastroGeral, so a non-numeric value fails conversion before
     * the service is called.
     */
    @PutMapping("/{cadastroGeral}")
    public ResponseEntity<CadastroMobiliarioDTO> update(
            @PathVariable Long cadastroGeral,
            @Valid @RequestBody MobiliarioIntegracaoEmpresaDTO empresa
    ) {
        return ResponseEntity.ok(mobiliarioIntegracaoService.update(cadastroGeral, empresa));
    }

}
