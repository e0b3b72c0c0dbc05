/*
 * Adds two operations to the inherited CrudResource endpoints for CampoObrigatorio: listing the
 * fields for a registration type and switching one field's required flag, both delegated to
 * CampoObrigatorioService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.CampoObrigatorio;
import br.com.ralronex.tributos.dto.CampoObrigatorioDTO;
import br.com.ralronex.tributos.service.CampoObrigatorioService;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/campos-obrigatorios")
public class CampoObrigatorioResource extends CrudResource<CampoObrigatorio, Long> {

    private final CampoObrigatorioService campoObrigatorioService;

    public CampoObrigatorioResource(CampoObrigatorioService campoObrigatorioService) {
        this.campoObrigatorioService = campoObrigatorioService;
    }

    @GetMapping("/tipocadastro/{tipoCadastro}")
    public ResponseEntity<List<CampoObrigatorioDTO>> search(@PathVariable("tipoCadastro") Long tipoCadastro) {
        // The tipoCadastro path segment is bound as a numeric Long id.
        return ResponseEntity.ok(campoObrigatorioService.findCamposByTipoCadastro(tipoCadastro));
    }

    /**
     * Both the id and the new flag travel in the path; Spring converts the obrigatorio segment,
     * such as true or false, into the Boolean.
     */
    @PatchMapping("/{id}/{obrigatorio}/alterar")
    public ResponseEntity alterarCampoObrigatorio(@PathVariable Long id, @PathVariable Boolean obrigatorio) {
        campoObrigatorioService.updateCampoObrigatorio(id, obrigatorio);
        // The raw ResponseEntity carries the HttpStatus.OK constant as its body, not the updated
        // field.
        return ResponseEntity.ok(HttpStatus.OK);
    }
}
