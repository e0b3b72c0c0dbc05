/*
 * Exposes deletion of one batch item by its numeric id through the service.
 */
package br.com.ralronex.tributos.resource.documento.cda;

import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lotes-cda-item")
public class LoteCdaItemResource {

    private final LoteCdaItemService loteCdaItemService;

    public LoteCdaItemResource(LoteCdaItemService loteCdaItemService) {
        this.loteCdaItemService = loteCdaItemService;
    }

    /**
     * The id comes from the path, so a non-numeric value fails conversion before deleteById runs;
     * success returns 204 with an empty body.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteItem(@PathVariable Long id) {
        loteCdaItemService.deleteById(id);
        return ResponseEntity.noContent().build();
    }
}
