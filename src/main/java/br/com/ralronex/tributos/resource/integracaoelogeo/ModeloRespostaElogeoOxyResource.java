/*
 * Serves GET requests under api/elogeo/oxy/modelo/resposta and is registered only when the
 * onpremise profile is not active, so on-premise deployments expose none of these routes.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.OxyRespostaElogeoService;

import io.swagger.v3.oas.annotations.Operation;

import lombok.AllArgsConstructor;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Read-only endpoints that pass every call straight to OxyRespostaElogeoService.
 */
@RestController
@Profile("!onpremise")
@RequestMapping("api/elogeo/oxy/modelo/resposta")
@AllArgsConstructor
public class ModeloRespostaElogeoOxyResource {

    /**
     * Set through the Lombok all-args constructor; the controller keeps no other state, so
     * concurrent requests share nothing else.
     */
    private final OxyRespostaElogeoService respostaElogeoService;

    @Operation(description = "Retorna um lista de modeloresposta na base de dados do oxy")
    @GetMapping
    public ResponseEntity<Page<ModeloRespostaElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // @ParameterObject makes springdoc document the Pageable's page, size and sort query
        // parameters individually; the service's Page is returned unchanged with status 200.
        return ResponseEntity.ok(respostaElogeoService.findAllResposta(page));
    }

    @Operation(description = "Retorna um modeloresposta em específico na base de dados do oxy")
    @GetMapping("/{id}/funcionalidade/{funcionalidade}")
    public ResponseEntity<ModeloRespostaElogeoDTO> findById(
        @PathVariable(name = "id") Long id,
        @PathVariable(name = "funcionalidade") FuncionalidadeCampo funcionalidade
    ) {
        // Both path values go to the service unchanged, and its result is always wrapped in 200
        // OK, so a missing record can surface only as an exception from the service.
        return ResponseEntity.ok(respostaElogeoService.findRespostaById(id, funcionalidade));
    }
}
