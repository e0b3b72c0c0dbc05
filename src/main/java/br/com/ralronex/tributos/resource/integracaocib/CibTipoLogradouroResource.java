/*
 * Pages through TipoLogradouro records with an optional search. A PATCH links the record named by
 * the path id to the id sent in the request body. Both operations are delegated to the single
 * injected service.
 */
package br.com.ralronex.tributos.resource.integracaocib;

import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.service.integracaocib.CibTipoLogradouroService;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/api/cib-tipo-logradouro")
public class CibTipoLogradouroResource {

    private final CibTipoLogradouroService cibTipoLogradouroService;

    /**
     * search is optional and reaches the service as null when absent.
     */
    @GetMapping
    public ResponseEntity<Page<TipoLogradouro>> buscar(@RequestParam(value = "search", required = false) String search,
                                                       Pageable pageable) {
        return ResponseEntity.ok(cibTipoLogradouroService.buscar(search, pageable));
    }

    @PatchMapping("/{id}/tipo-logradouro-cib")
    public ResponseEntity<Void> vincular(@PathVariable Long id,
                                         @RequestBody VincularTipoLogradouroCibRequest request) {
        // The path id and the body id go to the service in that order. A body without an id passes
        // null.
        cibTipoLogradouroService.vincular(id, request.getId());
        return ResponseEntity.ok().build();
    }

    /**
     * Request body for the PATCH, for example {"id": 7}. Jackson fills the single field through
     * the Lombok setter.
     */
    @Getter
    @Setter
    public static class VincularTipoLogradouroCibRequest {
        private Long id;
    }
}
