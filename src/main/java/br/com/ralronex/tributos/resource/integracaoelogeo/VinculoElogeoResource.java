/*
 * Publishes owner link (vínculo) records under /api/elogeo/vinculo, read through VinculoService
 * and converted to VinculoElogeoDTO. The collection endpoint returns one page selected by the
 * client's Pageable query parameters, and the item endpoint returns a single DTO or throws
 * EloValidationException when the id is unknown.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.VinculoElogeoDTO;
import br.com.ralronex.tributos.service.VinculoService;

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
@RequestMapping("/api/elogeo/vinculo")
public class VinculoElogeoResource {

    private final VinculoService vinculoService;

    public VinculoElogeoResource(VinculoService vinculoService) {
        this.vinculoService = vinculoService;
    }

    @Operation(summary = "Retorna um lista de vínculos dos proprietários")
    @GetMapping
    public ResponseEntity<Page<VinculoElogeoDTO>> findAll(@ParameterObject Pageable page) {
        Page<VinculoElogeoDTO> vinculos = vinculoService.findAll(page).map(VinculoElogeoDTO::from);
        return ResponseEntity.ok(vinculos);
    }

    @Operation(summary = "Retorna um vínculo dos proprietários em específico")
    @GetMapping("/{id}")
    public ResponseEntity<VinculoElogeoDTO> findById(@PathVariable Long id) {
        // Conversion happens inside the Optional, so VinculoElogeoDTO.from only receives a found
        // entity; an empty result, such as for id 42, raises an exception whose message names
        // '42'.
        VinculoElogeoDTO vinculoElogeoDTO = this.vinculoService.findById(id)
                .map(VinculoElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Vínculo com o id '%d'.", id)));
        return ResponseEntity.ok(vinculoElogeoDTO);
    }

}
