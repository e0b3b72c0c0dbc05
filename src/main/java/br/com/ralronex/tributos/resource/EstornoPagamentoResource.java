/*
 * Extends the inherited read-only endpoints for EstornoPagamento, keyed by EstornoPagamentoId. It
 * adds reversal actions that all delegate to EstornoPagamentoService. These list the reversals of
 * one payment, reverse payments and reinstate a reversal.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.EstornoPagamento;
import br.com.ralronex.tributos.domain.EstornoPagamentoId;
import br.com.ralronex.tributos.dto.DetalheEstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.ReabilitacaoEstornoPagamentoDTO;
import br.com.ralronex.tributos.service.EstornoPagamentoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/estorno-pagamentos")
public class EstornoPagamentoResource extends ReadOnlyResource<EstornoPagamento, EstornoPagamentoId> {
    /**
     * The inherited read endpoints do not use this service; only the added routes here do.
     */
    private final EstornoPagamentoService estornoPagamentoService;

    public EstornoPagamentoResource(EstornoPagamentoService estornoPagamentoService) {
        this.estornoPagamentoService = estornoPagamentoService;
    }

    /**
     * A payment is identified by three path segments: entity, exercicio and payment number.
     */
    @GetMapping("/por-pagamento/{entidade}/{exercicioPagamento}/{pagamento}")
    public ResponseEntity<List<DetalheEstornoPagamentoDTO>> getEstornoPagamentosById(@PathVariable("entidade") Long entidade,
                                                                                          @PathVariable("exercicioPagamento") Long exercicioPagamento,
                                                                                          @PathVariable("pagamento") Long pagamento) {
        return ResponseEntity.ok(estornoPagamentoService.getEstornoPagamentosById(entidade, exercicioPagamento, pagamento));
    }

    /**
     * Answers 204 after the service carries out the reversal described in the DTO.
     */
    @PostMapping("/estornar")
    public ResponseEntity<Void> estornarPagamentos(@RequestBody EstornoPagamentoDTO estornoPagamentoDTO) {
        estornoPagamentoService.estornarPagamento(estornoPagamentoDTO);
        return ResponseEntity.noContent().build();
    }

    /**
     * The EstornoPagamentoId has no annotation, so Spring binds its fields from request parameters
     * as a model attribute. The reinstatement data comes from the JSON body.
     */
    @PostMapping("/reabilitar")
    public ResponseEntity<Void> reabilitarPagamento(EstornoPagamentoId estornoPagamentoId, @RequestBody ReabilitacaoEstornoPagamentoDTO reabilitacaoEstornoPagamentoDTO) {
        estornoPagamentoService.reabilitarEstorno(estornoPagamentoId, reabilitacaoEstornoPagamentoDTO);
        return ResponseEntity.noContent().build();
    }
}
