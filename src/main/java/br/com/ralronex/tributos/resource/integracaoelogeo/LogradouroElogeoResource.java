/*
 * Serves logradouro records read-only under /api/elogeo/logradouro as a paged list and by code.
 * LogradouroService does the lookups and LogradouroElogeoDTO.from does the conversion.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroElogeoDTO;
import br.com.ralronex.tributos.service.LogradouroService;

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
@RequestMapping("/api/elogeo/logradouro")
public class LogradouroElogeoResource {

    public final LogradouroService logradouroService;

    /**
     * Spring supplies the service through this constructor when it creates the controller. Because
     * the field is final, it cannot be reassigned afterwards.
     */
    public LogradouroElogeoResource(LogradouroService logradouroService) {
        this.logradouroService = logradouroService;
    }

    @Operation(summary = "Retorna uma lista de logradouros")
    @GetMapping
    public ResponseEntity<Page<LogradouroElogeoDTO>> findAllByCidadeEntidadePrincipal(@ParameterObject Pageable page) {
        // Page.map converts each entity to a DTO and keeps the page number, size, sort and total
        // from the service result.
        final Page<LogradouroElogeoDTO> logradouros = logradouroService.findAllByCidadeEntidadePrincipal(page).map(LogradouroElogeoDTO::from);
        return ResponseEntity.ok(logradouros);
    }

    @Operation(summary = "Retorna um logradouro em específico")
    @GetMapping("/{codigo}")
    public ResponseEntity<LogradouroElogeoDTO> findByLogradouroAndCidadeEntidadePrincipal(@PathVariable Long codigo){
        // An empty lookup becomes an EloValidationException that quotes the code; for example,
        // code 7 yields a message ending in "código '7'.".
        LogradouroElogeoDTO logradouroDTO = logradouroService.findByLogradouroAndCidadeEntidadePrincipal(codigo).map(LogradouroElogeoDTO::from)
                .orElseThrow( () -> new EloValidationException(String.format("Não foi possível encontrar o Logradouro com o código '%d'.", codigo)));
        return ResponseEntity.ok(logradouroDTO);
    }
}
