/*
 * Exposes TipoCaucao records over REST under /api/tipos-caucao. It reuses the CRUD endpoints of
 * CrudResource and overrides only the lookup by id. That lookup goes through the injected
 * TipoCaucaoService and turns a null result into HTTP 404 rather than a 200 with an empty body.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoCaucao;
import br.com.ralronex.tributos.service.TipoCaucaoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-caucao")
public class TipoCaucaoResource extends CrudResource<TipoCaucao, Long> {

    private final TipoCaucaoService tipoCaucaoService;

    @Autowired
    public TipoCaucaoResource(TipoCaucaoService tipoCaucaoService) {
        this.tipoCaucaoService = tipoCaucaoService;
    }

    @Override
    @GetMapping("/{id}")
    public ResponseEntity<TipoCaucao> findOne(@PathVariable("id") Long id) {
        TipoCaucao tipoCaucao = tipoCaucaoService.findOne(id);
        // A null from the service means there is no record for the id, so the client gets 404 Not
        // Found; any other result is returned with 200 OK.
        if (tipoCaucao == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(tipoCaucao);
    }



}
