/*
 * Exposes the inherited CrudResource endpoints for SituacaoImobiliario, plus one extra route that
 * returns every record in a single list. That route uses its own injected
 * SituacaoImobiliarioService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.service.SituacaoImobiliarioService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/situacoesimobiliario")
public class SituacaoImobiliarioResource extends CrudResource<SituacaoImobiliario, Long> {

    private final SituacaoImobiliarioService situacaoImobiliarioService;

    public SituacaoImobiliarioResource(SituacaoImobiliarioService situacaoImobiliarioService) {
        this.situacaoImobiliarioService = situacaoImobiliarioService;
    }

    /**
     * Lives at /situacoes so it does not collide with the root path used by the inherited
     * handlers. It answers 200 with the full list from findAll, without paging or filters.
     */
    @GetMapping("/situacoes")
    public ResponseEntity<List<SituacaoImobiliario>> getSituacoes() {
        return ResponseEntity.ok(situacaoImobiliarioService.findAll());
    }

}
