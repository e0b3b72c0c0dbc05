/*
 * Lists the processes linked to one debit under /api/debito-processos. The debit's six key fields
 * arrive as query parameters bound onto a DebitoParams object and are passed separately to
 * DebitoProcessoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.DebitoProcesso;
import br.com.ralronex.tributos.params.DebitoParams;
import br.com.ralronex.tributos.service.DebitoProcessoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debito-processos")
public class DebitoProcessoResource {

    private final DebitoProcessoService debitoProcessoService;

    public DebitoProcessoResource(DebitoProcessoService debitoProcessoService) {
        this.debitoProcessoService = debitoProcessoService;
    }

    /**
     * The handler matches only when all six keys are present; they fill the DebitoParams fields by
     * name, and the service's list is returned with status 200.
     */
    @GetMapping(value = "/by-debito", params = {"entidade", "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida"})
    public ResponseEntity<List<DebitoProcesso>> findByDebito(DebitoParams params) {
        return ResponseEntity.ok(debitoProcessoService.findByDebito(params.getEntidade(), params.getExercicio(),
                params.getTipoCadastro(), params.getCadastroGeral(), params.getDivida(), params.getSubDivida()));
    }


}
