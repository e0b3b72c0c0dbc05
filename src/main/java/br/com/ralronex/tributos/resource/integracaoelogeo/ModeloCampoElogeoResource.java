/*
 * Serves model fields and the answers linked to them under /api/elogeo/modelo/campo, read only.
 * Lombok's @RequiredArgsConstructor generates the constructor through which Spring injects the
 * final CampoElogeoService. Every handler forwards its argument to that service and returns the
 * result unchanged with status 200.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloCampoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.CampoElogeoService;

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
@RequestMapping("/api/elogeo/modelo/campo")
@RequiredArgsConstructor
public class ModeloCampoElogeoResource {
    private final CampoElogeoService campoElogeoService;

    @Operation(summary = "Retorna uma lista de modelocampo")
    @GetMapping
    public ResponseEntity<Page<ModeloCampoElogeoDTO>> findAll(Pageable page) {
        // The Pageable is bound from the page, size and sort query parameters, and the service
        // already yields a page of DTOs.
        return ResponseEntity.ok(campoElogeoService.findAllCampo(page));
    }

    @Operation(summary = "Retorna um modelocampo em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloCampoElogeoDTO> findById(@PathVariable Long id) {
        // The path id is passed directly to the service, which decides what happens when no field
        // has that id.
        return ResponseEntity.ok(campoElogeoService.findCampoById(id));
    }

    @Operation(summary = "Retorna um lista das respostas de um determinado modelocampo")
    @GetMapping("/{id}/respostas")
    public ResponseEntity<List<ModeloRespostaElogeoDTO>> findRespostaByIdCampo(@PathVariable Long id) {
        // Returns a plain List rather than a Page, so all answers the service finds for this field
        // id arrive in one unpaged response.
        return ResponseEntity.ok(campoElogeoService.findRespostaByIdCampo(id));
    }
}
