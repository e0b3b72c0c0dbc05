/*
 * Exposes loteamento records under /api/elogeo/loteamento with five endpoints: paged listing,
 * lookup by id, filtered search, create and update. Each handler only turns HTTP input into a call
 * on LoteamentoElogeoService and wraps the result in a ResponseEntity. That service is the only
 * state, injected once through the constructor. Create and update both go through saveElogeoDTO
 * and differ only in which overload they call.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.LoteamentoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LoteamentoElogeoSearchDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LoteamentoPostElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.LoteamentoElogeoService;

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
@RequestMapping("/api/elogeo/loteamento")
public class LoteamentoElogeoResource {
    private final LoteamentoElogeoService loteamentoElogeoService;

    public LoteamentoElogeoResource(LoteamentoElogeoService loteamentoElogeoService) {
        this.loteamentoElogeoService = loteamentoElogeoService;
    }

    @Operation(summary = "Retorna uma lista de loteamentos")
    @GetMapping
    public ResponseEntity<Page<LoteamentoElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // Spring Data builds the Pageable from the page, size and sort query parameters.
        // @ParameterObject makes springdoc list those as separate parameters, and the service
        // already returns DTOs, so the page goes out as-is with status 200.
        return ResponseEntity.ok(loteamentoElogeoService.findAllElogeo(page));
    }

    @Operation(summary = "Retorna um loteamento em específico")
    @GetMapping("/{id}")
    public ResponseEntity<LoteamentoElogeoDTO> findByLoteamento(@PathVariable Long id) {
        // Unlike findAll, the service result here is passed through LoteamentoElogeoDTO.from
        // before it is returned.
        return ResponseEntity.ok(LoteamentoElogeoDTO.from(loteamentoElogeoService.findByLoteamentoElogeoDTO(id)));
    }

    @Operation(summary = "Faz uma pesquisa específica pelos campos distrito, setor, codigo, nome")
    @GetMapping("/pesquisa")
    public ResponseEntity<Page<LoteamentoElogeoDTO>> findByRSQL(@Valid LoteamentoElogeoSearchDTO request, Pageable pageable) {
        // The search DTO is bound from query parameters, not from a body, and @Valid rejects it
        // before the service is reached. toRsqlSearch turns the filled filter fields into the RSQL
        // expression, and the service runs that expression paged by pageable.
        return ResponseEntity.ok(loteamentoElogeoService.findByRSQL(request.toRsqlSearch(), pageable));
    }

    @Operation(summary = "Altera as informações de um Loteamento existente")
    @PutMapping("/{loteamento}/distrito/{distrito}/setor/{setor}")
    public ResponseEntity<LoteamentoElogeoDTO> update(@PathVariable Long loteamento,
                                               @PathVariable String distrito,
                                               @PathVariable String setor,
                                               @RequestBody @Valid LoteamentoPostElogeoDTO loteamentoPostElogeoDTO) {

        // The service receives the URL keys in a different order than the path declares them:
        // body, distrito, setor, then loteamento. For example, PUT
        // .../loteamento/7/distrito/01/setor/02 calls saveElogeoDTO(body, "01", "02", 7), so
        // swapping parameters here would silently address another record.
        return ResponseEntity.ok(loteamentoElogeoService.saveElogeoDTO(loteamentoPostElogeoDTO, distrito, setor, loteamento));
    }

    @Operation(summary = "Grava um novo Loteamento")
    @PostMapping
    public ResponseEntity<LoteamentoElogeoDTO> save(@RequestBody @Valid LoteamentoPostElogeoDTO loteamentoPostElogeoDTO) {
        // Calls the single-argument saveElogeoDTO overload, which gets no key from the path, and
        // answers 201 Created with the saved DTO as the body.
        return ResponseEntity.created(URI.create("")).body(loteamentoElogeoService.saveElogeoDTO(loteamentoPostElogeoDTO));
    }
}
