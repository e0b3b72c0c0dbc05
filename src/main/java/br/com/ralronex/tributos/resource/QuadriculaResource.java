/*
 * Serves Quadricula entities with String ids under /api/quadriculas through the inherited
 * CrudResource routes. Saving is the exception: it is redirected to
 * QuadriculaService.saveQuadricula.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.service.QuadriculaService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/quadriculas")
public class QuadriculaResource extends CrudResource<Quadricula, String> {

    private final QuadriculaService quadriculaService;

    public QuadriculaResource(QuadriculaService quadriculaService) {
        this.quadriculaService = quadriculaService;
    }

    /**
     * Overrides the inherited save so the validated entity goes to saveQuadricula. The
     * Authentication parameter is kept to match the signature but is not used, and the saved
     * result is returned with status 200.
     */
    @Override
    public ResponseEntity<Quadricula> save(@RequestBody @Valid final Quadricula entity,
                                           final Authentication authentication) {
        return ResponseEntity.ok(quadriculaService.saveQuadricula(entity));
    }
}
