/*
 * Reads and creates the observations attached to one debit under /api/debito-observacoes. The
 * debit is identified by six query parameters, which Spring binds into a DebitoObservacaoId and
 * which are then passed one by one to the service. Saving accepts the entity itself as a validated
 * JSON body.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoObservacaoId;
import br.com.ralronex.tributos.service.DebitoObservacaoService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debito-observacoes")
public class DebitoObservacaoResource {

    private final DebitoObservacaoService debitoObservacaoService;

    public DebitoObservacaoResource(DebitoObservacaoService debitoObservacaoService) {
        this.debitoObservacaoService = debitoObservacaoService;
    }

    @GetMapping(value = "/by-debito", params = {"entidade", "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida"})
    public ResponseEntity<List<DebitoObservacao>> findByDebito(DebitoObservacaoId params) {
        return ResponseEntity.ok(debitoObservacaoService.findByDebito(params.getEntidade(), params.getExercicio(),
                params.getTipoCadastro(), params.getCadastroGeral(), params.getDivida(), params.getSubDivida()));
    }

    @PostMapping
    public ResponseEntity<DebitoObservacao> saveObservacao(@RequestBody @Valid DebitoObservacao debitoObservacao) {
        return ResponseEntity.status(HttpStatus.CREATED).body(debitoObservacaoService.save(debitoObservacao));
    }

}
