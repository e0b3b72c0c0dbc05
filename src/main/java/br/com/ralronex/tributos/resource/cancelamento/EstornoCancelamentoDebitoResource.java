/*
 * Exposes two POST endpoints that reverse an existing debt cancellation, one for selected taxes
 * and one for selected installments. Each builds the cancellation's composite key from the path
 * and passes it, with the body list, to EstornoCancelamentoDebitoService, returning the
 * cancellation DTO that the service produces.
 */
package br.com.ralronex.tributos.resource.cancelamento;

import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.service.cancelamento.EstornoCancelamentoDebitoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/estorno-cancelamentos-debito")
public class EstornoCancelamentoDebitoResource {
    private final EstornoCancelamentoDebitoService estornoCancelamentoDebitoService;

    public EstornoCancelamentoDebitoResource(EstornoCancelamentoDebitoService estornoCancelamentoDebitoService) {
        this.estornoCancelamentoDebitoService = estornoCancelamentoDebitoService;
    }

    /**
     * The path order entidade/exercicio/idCancelamento matches the key constructor, so
     * /por-tributo/1/10/7 targets key (1, 10, 7); the list is not validated here, and an empty
     * list goes to the service unchanged.
     */
    @PostMapping("/por-tributo/{entidade}/{exercicio}/{idCancelamento}")
    public ResponseEntity<CancelamentoDebitoDTO> estornarPorTributo(@PathVariable Long entidade,
                                                                    @PathVariable Long exercicio,
                                                                    @PathVariable Long idCancelamento,
                                                                    @RequestBody List<CancelamentoDebitoTributoDTO> tributos){
        return ResponseEntity.ok(estornoCancelamentoDebitoService.estornarPorTributo(new CancelamentoDebitoPk(entidade, exercicio, idCancelamento), tributos));
    }

    /**
     * Same key handling as the tax endpoint, with installment DTOs in the body in place of tax
     * DTOs.
     */
    @PostMapping("/por-parcela/{entidade}/{exercicio}/{idCancelamento}")
    public ResponseEntity<CancelamentoDebitoDTO> estornarPorParcela(@PathVariable Long entidade,
                                                                    @PathVariable Long exercicio,
                                                                    @PathVariable Long idCancelamento,
                                                                    @RequestBody List<CancelamentoDebitoParcelaDTO> parcelas){
        return ResponseEntity.ok(estornoCancelamentoDebitoService.estornarPorParcela(new CancelamentoDebitoPk(entidade, exercicio, idCancelamento), parcelas));
    }
}
