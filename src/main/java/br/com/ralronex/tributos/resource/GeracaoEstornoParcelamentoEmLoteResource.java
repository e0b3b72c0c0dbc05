/*
 * Adds a POST to the inherited CrudResource endpoints for GeracaoEstornoParcelamentoEmLote. The
 * POST asks the service to reprocess every item of one generation, optionally including discarded
 * ones, and returns whatever execution id the service reports.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLote;
import br.com.ralronex.tributos.service.GeracaoEstornoParcelamentoEmLoteService;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/geracao-estorno-parcelamento-lote")
@RequiredArgsConstructor
public class GeracaoEstornoParcelamentoEmLoteResource extends CrudResource<GeracaoEstornoParcelamentoEmLote, Long> {

    private final GeracaoEstornoParcelamentoEmLoteService geracaoService;

    @PostMapping("/{idGeracao}/reprocessar")
    public ResponseEntity<Map<String, Long>> reprocessar(
            @PathVariable Long idGeracao,
            @RequestParam(defaultValue = "false") boolean incluirDescartados) {
        Optional<Long> executionId = geracaoService.reprocessarTodos(idGeracao, incluirDescartados);
        // An empty Optional still yields 200, with the body {}. A present value such as 42 gives
        // {"executionId": 42}, so clients must test for the key rather than for the status.
        return ResponseEntity.ok(
                executionId.map(id -> Map.of("executionId", id))
                        .orElse(Collections.emptyMap())
        );
    }
}
