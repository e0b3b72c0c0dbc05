/*
 * Exposes GeracaoEstornoParcelamentoEmLoteItem records through the inherited ReadOnlyResource
 * endpoints. It adds one POST that passes a single item id to the shared generation service for
 * reprocessing.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLoteItem;
import br.com.ralronex.tributos.service.GeracaoEstornoParcelamentoEmLoteService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/geracao-estorno-parcelamento-lote-item")
@RequiredArgsConstructor
public class GeracaoEstornoParcelamentoEmLoteItemResource
        extends ReadOnlyResource<GeracaoEstornoParcelamentoEmLoteItem, Long> {

    private final GeracaoEstornoParcelamentoEmLoteService geracaoService;

    @PostMapping("/{idItem}/reprocessar")
    public ResponseEntity<Void> reprocessarItem(@PathVariable Long idItem) {
        geracaoService.reprocessarItem(idItem);
        // Replies 200 with an empty body once reprocessarItem returns, so the caller learns
        // nothing about the reprocessing result. Any exception the service throws is not caught
        // here.
        return ResponseEntity.ok().build();
    }
}
