/*
 * Serves condomínio records read-only under /api/elogeo/condominio as a paged list and as a single
 * record by number. Both are fetched through CondominioService and converted with
 * CondominioElogeoDTO.from.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.CondominioElogeoDTO;
import br.com.ralronex.tributos.service.CondominioService;

import io.swagger.v3.oas.annotations.Operation;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/condominio")
public class CondominioElogeoResource {

    private final CondominioService condominioService;

    public CondominioElogeoResource(CondominioService condominioService) {
        this.condominioService = condominioService;
    }

    @Operation(summary = "Retorna uma lista de condomínios")
    @GetMapping
    public ResponseEntity<Page<CondominioElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // Page.map converts each entity while keeping the paging metadata of the service result.
        final Page<CondominioElogeoDTO> condominios = condominioService.findAll(page).map(CondominioElogeoDTO::from);
        return ResponseEntity.ok(condominios);
    }

    @Operation(summary = "Retorna um condomínio em específico")
    @GetMapping("/{condominio}")
    public ResponseEntity<CondominioElogeoDTO> findByCondominio(@PathVariable Long condominio) {
        // Unlike the other lookups here, the service result goes straight to
        // CondominioElogeoDTO.from with no Optional. What happens for an unknown number therefore
        // depends on findByCondominio and on how from treats its argument.
        return ResponseEntity.ok(CondominioElogeoDTO.from(condominioService.findByCondominio(condominio)));
    }
}
