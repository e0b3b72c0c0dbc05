/*
 * Read-only endpoints under /api/elogeo/situacao-mobiliario for situações of the cadastro
 * mobiliário. SituacaoMobiliarioService is injected through the constructor. The paged list and
 * the single lookup both convert service results through SituacaoMobiliarioElogeoDTO::from. An
 * unknown id surfaces as an EloValidationException.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.SituacaoMobiliarioElogeoDTO;
import br.com.ralronex.tributos.service.SituacaoMobiliarioService;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/situacao-mobiliario")
public class SituacaoMobiliarioElogeoResource {
    private final SituacaoMobiliarioService situacaoMobiliarioService;

    public SituacaoMobiliarioElogeoResource(SituacaoMobiliarioService situacaoMobiliarioService) {
        this.situacaoMobiliarioService = situacaoMobiliarioService;
    }

    @Operation(summary = "Retorna uma lista de situações do cadastro mobiliário")
    @GetMapping
    public ResponseEntity<Page<SituacaoMobiliarioElogeoDTO>> findAll(Pageable page) {
        // Spring Data builds the Pageable from the query string. Each element is then mapped to
        // SituacaoMobiliarioElogeoDTO, and the page's total and position stay as the service
        // returned them.
        Page<SituacaoMobiliarioElogeoDTO> situacoes = situacaoMobiliarioService.findAll(page).map(SituacaoMobiliarioElogeoDTO::from);
        return ResponseEntity.ok(situacoes);
    }

    @Operation(summary = "Retorna uma situação dos cadastros imobiliários em específico")
    @GetMapping("/{id}")
    public ResponseEntity<SituacaoMobiliarioElogeoDTO> findById(@PathVariable Long id) {
        // When the Optional is empty, the exception message is built with String.format, so id 21
        // yields a message ending "com o id '21'.". Otherwise the found situação is converted and
        // returned with status 200.
        SituacaoMobiliarioElogeoDTO situacaoMobiliarioElogeoDTO = situacaoMobiliarioService.findById(id)
                .map(SituacaoMobiliarioElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não foi possível encontrar a situação do mobiliário com o id '%d'.", id)));
        return ResponseEntity.ok(situacaoMobiliarioElogeoDTO);
    }
}
