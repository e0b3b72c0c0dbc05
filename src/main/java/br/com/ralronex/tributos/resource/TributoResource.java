/*
 * Adds two endpoints to the CrudResource endpoints for Tributo: a paged search handled by
 * findTributoByExercicioAtualAndRsql, and an update that takes an UpdateTributoDTO instead of the
 * entity. Both go through the TributoService injected by the constructor.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.dto.UpdateTributoDTO;
import br.com.ralronex.tributos.service.TributoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tributos")
public class TributoResource extends CrudResource<Tributo, Long> {

    private TributoService tributoService;

    public TributoResource(TributoService tributoService) {
        this.tributoService = tributoService;
    }

    /**
     * Unlike the other search endpoints here, search is required, so Spring rejects a request
     * without it with 400 before this method runs.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<Tributo>> findTributoByExercicioAtualAndRsql(@RequestParam String search, Pageable pageable) {
        return ResponseEntity.ok(tributoService.findTributoByExercicioAtualAndRsql(search, pageable));
    }

    /**
     * Mapped to PUT on the base path with no id segment. The Tributo to change can only be
     * identified from the body, and updateTributo returns it.
     */
    @PutMapping
    public ResponseEntity<Tributo> update(@RequestBody UpdateTributoDTO tributo) {

        return ResponseEntity.ok(tributoService.updateTributo(tributo));
    }
}
