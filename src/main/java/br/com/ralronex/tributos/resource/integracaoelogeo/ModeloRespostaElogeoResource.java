/*
 * Read-only access to model answers under /api/elogeo/modelo/resposta. Both handlers delegate to
 * RespostaElogeoService, injected through the Lombok-generated constructor, and wrap its DTO
 * result in a 200 response.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.ModeloRespostaElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.RespostaElogeoService;

import io.swagger.v3.oas.annotations.Operation;

import lombok.RequiredArgsConstructor;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/elogeo/modelo/resposta")
@RequiredArgsConstructor
public class ModeloRespostaElogeoResource {
    private final RespostaElogeoService respostaElogeoService;

    @Operation(summary = "Retorna um lista de modeloresposta")
    @GetMapping
    public ResponseEntity<Page<ModeloRespostaElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // Spring Data binds page, size and sort from the query string, and @ParameterObject has
        // springdoc document them as separate parameters.
        return ResponseEntity.ok(respostaElogeoService.findAllResposta(page));
    }

    @Operation(summary = "Retorna um modeloresposta em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloRespostaElogeoDTO> findById(@PathVariable Long id) {
        // The answer is looked up by its own id. Answers filtered by field are served instead by
        // the campo endpoint's /{id}/respostas route.
        return ResponseEntity.ok(respostaElogeoService.findRespostaById(id));
    }
}
