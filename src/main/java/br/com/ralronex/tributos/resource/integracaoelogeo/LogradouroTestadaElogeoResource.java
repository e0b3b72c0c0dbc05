/*
 * Serves testada records under /api/elogeo/logradouro-testada with five operations: paged listing,
 * lookup by id, field-based search, creation and update. Every endpoint forwards to
 * LogradouroTestadaElogeoService and returns its DTO result unchanged, so conversion, not-found
 * handling and persistence live in that service. Create and update both go through saveElogeoDTO
 * and differ only in the flag and identifier passed.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroTestadaElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroTestadaElogeoSearchRequest;
import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroTestadaPostElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.LogradouroTestadaElogeoService;

import io.swagger.v3.oas.annotations.Operation;

import java.net.URI;

import javax.validation.Valid;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/logradouro-testada")
public class LogradouroTestadaElogeoResource {

    private final LogradouroTestadaElogeoService logradouroTestadaElogeoService;

    public LogradouroTestadaElogeoResource(LogradouroTestadaElogeoService logradouroTestadaElogeoService) {
        this.logradouroTestadaElogeoService = logradouroTestadaElogeoService;
    }

    @Operation(summary = "Retorna uma lista de testadas")
    @GetMapping
    public ResponseEntity<Page<LogradouroTestadaElogeoDTO>> findAllDTO(@ParameterObject Pageable page) {
        // Unlike the cadastro listings, this accepts no search parameter, only paging from the
        // page, size and sort query parameters.
        return ResponseEntity.ok(logradouroTestadaElogeoService.findAllElogeoDTO(page));
    }

    @Operation(summary = "Retorna uma testada em específico")
    @GetMapping("/{id}")
    public ResponseEntity<LogradouroTestadaElogeoDTO> findById(@PathVariable Long id) {
        // The id is passed through unchanged; building the DTO and handling an unknown id are left
        // to findByIdElogeoDTO.
        return ResponseEntity.ok(logradouroTestadaElogeoService.findByIdElogeoDTO(id));
    }

    @Operation(summary = "Faz uma pesquisa específica pelos campos logradouro, facequadra e lado")
    @GetMapping("/pesquisa")
    public ResponseEntity<Page<LogradouroTestadaElogeoDTO>> findByRsql (@Valid LogradouroTestadaElogeoSearchRequest request, Pageable pageable) {
        // The request is bound from query parameters and validated before toRsqlSeach converts it
        // for the service. A validation failure stops the request before this line runs.
        return ResponseEntity.ok(logradouroTestadaElogeoService.findByRsql(request.toRsqlSeach(), pageable));
    }

    @Operation(summary = "Altera as informações de uma testada existente")
    @PutMapping("/{id}")
    public ResponseEntity<LogradouroTestadaElogeoDTO> update(@PathVariable Long id, @RequestBody @Valid LogradouroTestadaPostElogeoDTO logradouroTestadaPostElogeoDTO) {
        // PUT passes FALSE with the path id, and the POST below passes TRUE with null. The body is
        // validated before this line runs.
        return ResponseEntity.ok(logradouroTestadaElogeoService.saveElogeoDTO(logradouroTestadaPostElogeoDTO, Boolean.FALSE, id ));
    }

    @Operation(summary = "Grava uma nova testada")
    @PostMapping
    public ResponseEntity<LogradouroTestadaElogeoDTO> save(@RequestBody @Valid LogradouroTestadaPostElogeoDTO logradouroTestadaPostElogeoDTO) {
        // Returns 201 Created with an empty URI as Location and the saved DTO from the service as
        // the body.
        return ResponseEntity.created(URI.create("")).body(logradouroTestadaElogeoService.saveElogeoDTO(logradouroTestadaPostElogeoDTO, Boolean.TRUE, null));
    }
}
