/*
 * Read-only endpoints under /api/elogeo/modelo/grupo for model groups and the fields each group
 * holds. They all delegate to GrupoElogeoService, injected through the constructor Lombok
 * generates for the final field. Group lookups return ModeloGrupoElogeoDTO, while the nested
 * campos route returns the same ModeloCampoElogeoDTO type served by the field endpoints.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloGrupoElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.GrupoElogeoService;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/modelo/grupo")
@RequiredArgsConstructor
public class ModeloGrupoElogeoResource {
    private final GrupoElogeoService grupoElogeoService;

    @Operation(summary = "Retorna uma lista de grupos de modelos")
    @GetMapping
    public ResponseEntity<Page<ModeloGrupoElogeoDTO>> findAll(Pageable page) {
        // The Pageable comes from the page, size and sort query parameters, and the resulting page
        // of group DTOs is returned with status 200.
        return ResponseEntity.ok(grupoElogeoService.findAllGrupo(page));
    }

    @Operation(summary = "Retorna um modelogrupo em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloGrupoElogeoDTO> findById(@PathVariable Long id) {
        // Any handling of an unknown id is left to findGrupoById; this method adds no check of its
        // own.
        return ResponseEntity.ok(grupoElogeoService.findGrupoById(id));
    }

    @Operation(summary = "Retorna os campos de um modelogrupo")
    @GetMapping("/{id}/campos")
    public ResponseEntity<List<ModeloCampoElogeoDTO>> findCamposByIdGrupo(@PathVariable Long id) {
        // Returns every field the service lists for the group as one unpaged List, not a Page, so
        // large groups come back in a single response.
        return ResponseEntity.ok(grupoElogeoService.findCamposByIdGrupo(id));
    }
}
