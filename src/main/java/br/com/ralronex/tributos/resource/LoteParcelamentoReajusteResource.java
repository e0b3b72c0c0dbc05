/*
 * REST endpoints under api/lote-reajuste-parcelamento list LoteParcelamentoReajuste batches and
 * the items of one batch, in addition to the inherited CRUD operations. Both searches take an
 * optional RSQL expression and a Pageable and pass them to LoteParcelamentoReajusteService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.dto.LoteParcelamentoReajusteListItem;
import br.com.ralronex.tributos.service.LoteParcelamentoReajusteService;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("api/lote-reajuste-parcelamento")
public class LoteParcelamentoReajusteResource extends CrudResource<LoteParcelamentoReajuste, Long> {
    private LoteParcelamentoReajusteService loteParcelamentoReajusteService;

    @GetMapping(value = "/search")
    public ResponseEntity<Page<LoteParcelamentoReajuste>> search(@RequestParam(value = "search", required = false) String search,
                                                                 Pageable pageable) {
        // The response carries the entities themselves, not DTOs. A missing search parameter
        // reaches findByRsql as null.
        return ResponseEntity.ok(loteParcelamentoReajusteService.findByRsql(search, pageable));
    }

    @GetMapping(value = "/{id}/itens")
    public ResponseEntity<Page<LoteParcelamentoReajusteListItem>> searchItens(@PathVariable("id") Long id,
                                                                              @RequestParam(value = "search", required = false) String search,
                                                                              Pageable pageable) {
        // The service narrows the items to the batch given by id and then applies the optional
        // search expression, returning list-item projections.
        Page<LoteParcelamentoReajusteListItem> result = loteParcelamentoReajusteService.searchItens(id, search, pageable);
        return ResponseEntity.ok(result);
    }
}
