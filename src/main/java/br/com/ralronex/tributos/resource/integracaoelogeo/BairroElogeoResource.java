/*
 * Serves bairro records read-only under /api/elogeo/bairro as a paged list and as a single record
 * by code. BairroService does the lookups, and BairroElogeoDTO.from converts each result before it
 * is returned with status 200. An empty single lookup is turned into an EloValidationException.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.BairroElogeoDTO;
import br.com.ralronex.tributos.service.BairroService;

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
@RequestMapping("/api/elogeo/bairro")
public class BairroElogeoResource {

    private final BairroService bairroService;

    public BairroElogeoResource(BairroService bairroService) {
        this.bairroService = bairroService;
    }

    @Operation(summary = "Retorna uma lista de bairros")
    @GetMapping
    public ResponseEntity<Page<BairroElogeoDTO>> findAllByCidadeEntidadePrincipal(@ParameterObject Pageable page) {
        // Page.map converts each entity to a DTO and keeps the page number, size, sort and total
        // count from the service result.
        final Page<BairroElogeoDTO> bairros = bairroService.findAllByCidadeEntidadePrincipal(page).map(BairroElogeoDTO::from);
        return ResponseEntity.ok(bairros);
    }

    @Operation(summary = "Retorna um bairro em específico")
    @GetMapping("/{codigo}")
    public ResponseEntity<BairroElogeoDTO> findByBairroAndCidadeEntidadePrincipal(@PathVariable Long codigo) {
        // When the service finds nothing for the code, this throws an EloValidationException that
        // quotes the code; for example, code 15 gives a message ending in "código '15'.".
        BairroElogeoDTO bairroDTO = bairroService.findByBairroAndCidadeEntidadePrincipal(codigo).map(BairroElogeoDTO::from)
                .orElseThrow( () -> new EloValidationException(String.format("Não foi possível encontrar o Bairro com o código '%d'.", codigo)));
        return ResponseEntity.ok(bairroDTO);
    }


}
