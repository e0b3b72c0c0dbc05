/*
 * Exposes HTTP endpoints under /api/atualizacao-direta and sends every operation to
 * AtualizacaoDiretaService. The paged RSQL listing and the lookup by id turn entities into
 * AtualizacaoDiretaResponseDTO, and the simulation returns the DTO the service computes.
 * Generation and reversal first read the calling user from SecurityUtils, then hand it to the
 * service and answer 202 Accepted with no body.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDireta;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.acrescimo.AtualizacaoDiretaRequestDTO;
import br.com.ralronex.tributos.dto.acrescimo.AtualizacaoDiretaResponseDTO;
import br.com.ralronex.tributos.dto.acrescimo.SimulacaoAtualizacaoDiretaDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AtualizacaoDiretaService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atualizacao-direta")
@RequiredArgsConstructor
public class AtualizacaoDiretaResource {

    private final AtualizacaoDiretaService atualizacaoDiretaService;

    @GetMapping
    public ResponseEntity<Page<AtualizacaoDiretaResponseDTO>> findAll(
            @RequestParam(value = "search", required = false) String search, Pageable pageable
    ) {
        // search is optional, so findByRsql receives null when the query parameter is absent.
        // Paging and sorting come from the request's page, size and sort parameters, which Spring
        // binds into Pageable.
        Page<AtualizacaoDireta> atualizacaoDireta = atualizacaoDiretaService.findByRsql(search, pageable);
        return ResponseEntity.ok(atualizacaoDireta.map(AtualizacaoDiretaResponseDTO::of));
    }

    @GetMapping("/{id}")
    public ResponseEntity<AtualizacaoDiretaResponseDTO> findById(@PathVariable("id") Long id) {
        // An unknown id raises EloValidationException, so this endpoint never answers 200 with an
        // empty body.
        var atualizacaoDireta = atualizacaoDiretaService.findById(id)
                .orElseThrow(() -> new EloValidationException("Atualização direta não encontrada"));
        return ResponseEntity.ok(AtualizacaoDiretaResponseDTO.of(atualizacaoDireta));
    }

    /**
     * The simulation runs in a read-only transaction. The body must pass bean validation first, so
     * an invalid request is rejected before the service is called.
     */
    @Transactional(readOnly = true)
    @PostMapping("/simular")
    public ResponseEntity<SimulacaoAtualizacaoDiretaDTO> simularAtualizacao(@RequestBody @Valid AtualizacaoDiretaRequestDTO dto) {
        return ResponseEntity.ok(atualizacaoDiretaService.simularAtualizacao(dto));
    }

    @PostMapping
    public ResponseEntity<Void> gerarAtualizacaoAsync(@RequestBody @Valid AtualizacaoDiretaRequestDTO atualizacaoRequest) {
        // The user is resolved here and passed in as an argument, so the service does not look up
        // the identity itself. The response is 202 because no result goes back to the caller.
        UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        atualizacaoDiretaService.gerarAtualizacaoAsync(atualizacaoRequest, user);
        return ResponseEntity.accepted().build();
    }

    @PostMapping("/{id}/estornar")
    public ResponseEntity<Void> estornarAtualizacaoAsync(@PathVariable Long id) {
        // Reversal follows the same pattern: the user is resolved first, the id and user go to the
        // service, and the answer is 202 with no body.
        UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        atualizacaoDiretaService.estornarAtualizacaoAsync(id, user);
        return ResponseEntity.accepted().build();
    }
}
