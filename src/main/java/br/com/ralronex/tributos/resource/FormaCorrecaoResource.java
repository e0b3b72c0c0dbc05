/*
 * Adds a route to the FormaCorrecao CRUD endpoints that looks up the default correction method for
 * a debt, entity and year. The lookup is delegated to FormaCorrecaoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.service.FormaCorrecaoService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/forma-correcao")
public class FormaCorrecaoResource extends CrudResource<FormaCorrecao, Long> {

    private final FormaCorrecaoService formaCorrecaoService;

    public FormaCorrecaoResource(FormaCorrecaoService formaCorrecaoService) {
        this.formaCorrecaoService = formaCorrecaoService;
    }

    @RequestMapping("/padrao")
    public ResponseEntity<FormaCorrecao> getFormaCorrecaoPadrao(@RequestParam(name = "divida") Long idDivida,
                                                                @RequestParam                 Long exercicio,
                                                                @RequestParam                 Long entidade) {
        // The service receives entidade before exercicio, the reverse of the parameter declaration
        // order, so keep that order in mind when changing either side.
        return ResponseEntity.ok(formaCorrecaoService.getFormaCorrecaoPadrao(idDivida, entidade, exercicio));
    }
}
