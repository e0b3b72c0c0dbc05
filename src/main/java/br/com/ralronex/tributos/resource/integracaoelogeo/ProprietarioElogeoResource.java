/*
 * Exposes proprietário records under /api/elogeo/proprietario as a paged list and a single lookup.
 * ProprietarioService returns its own type, so each handler maps results through
 * ProprietarioElogeoDTO::from. A missing id is reported by throwing EloValidationException rather
 * than by returning an empty body.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.ProprietarioElogeoDTO;
import br.com.ralronex.tributos.service.ProprietarioService;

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
@RequestMapping("/api/elogeo/proprietario")
public class ProprietarioElogeoResource {
    private final ProprietarioService proprietarioService;

    public ProprietarioElogeoResource(ProprietarioService proprietarioService) {
        this.proprietarioService = proprietarioService;
    }

    @Operation(summary = "Retorna uma lista de proprietários")
    @GetMapping
    public ResponseEntity<Page<ProprietarioElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // Each element is converted by ProprietarioElogeoDTO.from, and Page.map keeps the paging
        // metadata of the service result.
        Page<ProprietarioElogeoDTO> proprietarios = proprietarioService.findAll(page).map(ProprietarioElogeoDTO::from);
        return ResponseEntity.ok(proprietarios);
    }

    @Operation(summary = "Retorna um proprietário em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ProprietarioElogeoDTO> findById(@PathVariable Long id) {
        // The Optional from the service is mapped to the DTO. If it is empty, the lambda builds an
        // EloValidationException naming the id, so id 8 gives a message ending "com o id '8'.".
        ProprietarioElogeoDTO proprietarioElogeoDTO = proprietarioService.findById(id)
                .map(ProprietarioElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Proprietário com o id '%d'.",id)));
        return ResponseEntity.ok(proprietarioElogeoDTO);
    }
}
