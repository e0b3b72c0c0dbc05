/*
 * Adds three routes to the inherited CRUD endpoints for Requerimento, which is keyed by the
 * composite RequerimentoId: a paged RSQL search mapped to listing DTOs, a lookup by the three id
 * parts as path segments, and generation of a new requerimento. Generation tolerates a repeated
 * idempotency key. When the service reports a failure as a key violation, the caller gets the id
 * of the row that already holds that key instead of an error.
 */
package br.com.ralronex.tributos.resource.requerimento;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoId;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoDTO;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoListagemDTO;
import br.com.ralronex.tributos.service.requerimento.RequerimentoService;

import java.util.Objects;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/requerimentos")
public class RequerimentoResource extends CrudResource<Requerimento, RequerimentoId> {

    private final RequerimentoService requerimentoService;

    public RequerimentoResource(RequerimentoService requerimentoService) {
        this.requerimentoService = requerimentoService;
    }

    @GetMapping(value = "/search")
    public ResponseEntity<Page<RequerimentoListagemDTO>> findAllListagem(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable
    ) {
        // search may be null because the parameter is optional. Page.map keeps the total count and
        // paging metadata while turning each Requerimento into a RequerimentoListagemDTO.
        Page<Requerimento> result = getService().findByRsql(search, pageable);
        return ResponseEntity.ok(result.map(RequerimentoListagemDTO::from));
    }

    @GetMapping(value = "/id/{entidade}/{exercicio}/{requerimento}")
    public ResponseEntity<Requerimento> findById(
            @PathVariable Long entidade,
            @PathVariable Long exercicio,
            @PathVariable Long requerimento
    ) {
        // The three path segments are assembled into the composite key, so /id/1/3/15 looks up
        // RequerimentoId.from(1, 3, 15).
        return ResponseEntity.ok(getService().findOne(RequerimentoId.from(entidade, exercicio, requerimento)));
    }

    @PostMapping("/gerar")
    public ResponseEntity<RequerimentoId> gerarRequerimento(
            @RequestBody @Valid RequerimentoDTO requerimentoDTO
    ) {
        try {
            return ResponseEntity.ok(requerimentoService.gerar(requerimentoDTO));
        } catch (RuntimeException e) {
            // a concurrent request with the same idempotency key already created it: return the existing one
            if (Objects.nonNull(requerimentoDTO.getIdempotencyKey())
                    && requerimentoService.isIdempotencyKeyViolation(e)) {
                // Only reached when a key was sent and the failure is a key violation. If no row
                // is found for the key, the original exception is rethrown rather than a not-found
                // response.
                return requerimentoService.findByIdempotencyKey(requerimentoDTO.getIdempotencyKey())
                        .map(r -> ResponseEntity.ok(r.getId()))
                        .orElseThrow(() -> e);
            }
            // Any other failure, and any failure when no key was sent, propagates unchanged.
            throw e;
        }
    }

}
