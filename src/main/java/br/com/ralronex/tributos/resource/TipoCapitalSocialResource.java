/*
 * Lists every TipoCapitalSocial through TipoCapitalSocialService under /api/tipo-capital-social.
 * It is a standalone controller with no CRUD base class, so this GET is its only endpoint.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoCapitalSocial;
import br.com.ralronex.tributos.service.TipoCapitalSocialService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-capital-social")
public class TipoCapitalSocialResource {

    /**
     * Set once by constructor injection, so the controller holds no mutable state.
     */
    private final TipoCapitalSocialService tipoCapitalSocialService;

    public TipoCapitalSocialResource(TipoCapitalSocialService tipoCapitalSocialService) {
        this.tipoCapitalSocialService = tipoCapitalSocialService;
    }

    @GetMapping
    public ResponseEntity<List<TipoCapitalSocial>> findAll() {
        // Answers 200 with the service's full, unpaged list.
        return ResponseEntity.ok(tipoCapitalSocialService.findAll());
    }
}
