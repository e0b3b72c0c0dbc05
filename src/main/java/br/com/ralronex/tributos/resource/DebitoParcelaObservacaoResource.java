/*
 * Reads and creates the observations attached to one installment of a debit under
 * /api/debito-parcelas-observacoes. Lookups bind the seven query parameters, the six debit keys
 * plus parcela, onto a DebitoParcelaObservacaoId and pass them separately to the service. Creation
 * takes a validated DTO rather than the entity, and the service's saveObservacaoParcela turns it
 * into the returned DebitoParcelaObservacao.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacaoId;
import br.com.ralronex.tributos.dto.DebitoParcelaObservacaoDTO;
import br.com.ralronex.tributos.service.DebitoParcelaObservacaoService;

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
@RequestMapping("/api/debito-parcelas-observacoes")
public class DebitoParcelaObservacaoResource {

    private final DebitoParcelaObservacaoService debitoParcelaObservacaoService;

    public DebitoParcelaObservacaoResource(DebitoParcelaObservacaoService debitoParcelaObservacaoService) {
        this.debitoParcelaObservacaoService = debitoParcelaObservacaoService;
    }

    /**
     * The handler matches only when all seven keys, including parcela, are present in the query;
     * their values fill the DebitoParcelaObservacaoId fields by name.
     */
    @GetMapping(value = "/by-debito", params = {"entidade", "exercicio", "tipoCadastro", "cadastroGeral", "divida", "subDivida", "parcela"})
    public ResponseEntity<List<DebitoParcelaObservacao>> findByDebitoParcela(DebitoParcelaObservacaoId params) {
        return ResponseEntity.ok(debitoParcelaObservacaoService.findByDebitoParcela(params.getEntidade(), params.getExercicio(),
                params.getTipoCadastro(), params.getCadastroGeral(), params.getDivida(), params.getSubDivida(), params.getParcela()));
    }

    /**
     * Validation runs on the DTO before the service sees it, and the response is 201 carrying the
     * entity the service returns, not the DTO that was sent.
     */
    @PostMapping
    public ResponseEntity<DebitoParcelaObservacao> saveObservacaoParcela(@RequestBody @Valid DebitoParcelaObservacaoDTO observacaoDTO) {
        return ResponseEntity.status(HttpStatus.CREATED).body(debitoParcelaObservacaoService.saveObservacaoParcela(observacaoDTO));
    }

}
