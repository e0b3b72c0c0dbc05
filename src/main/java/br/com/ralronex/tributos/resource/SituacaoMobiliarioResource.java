/*
 * Adds to the inherited CrudResource endpoints for SituacaoMobiliario a listing restricted by the
 * encerramento flag. That listing is served through a separately injected
 * SituacaoMobiliarioService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.service.SituacaoMobiliarioService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/situacoes-mobiliario")
public class SituacaoMobiliarioResource extends CrudResource<SituacaoMobiliario, Long> {

    private final SituacaoMobiliarioService situacaoMobiliarioService;

    public SituacaoMobiliarioResource(SituacaoMobiliarioService situacaoMobiliarioService) {
        this.situacaoMobiliarioService = situacaoMobiliarioService;
    }

    /**
     * Answers 200 with the service's list for the situations whose encerramento is false, the name
     * findSituacaoByEncerramentoFalse suggests, without paging.
     */
    @GetMapping("/encerramento-false")
    public ResponseEntity<List<SituacaoMobiliario>> getSituacaoByEncerramentoFalse() {
        return ResponseEntity.ok(situacaoMobiliarioService.findSituacaoByEncerramentoFalse());
    }

}
