/*
 * Offers a single delete endpoint that removes details of simulation batch items selected by
 * installment, passing the validated parameter DTO to the service.
 */
package br.com.ralronex.tributos.resource.documento.cda;

import br.com.ralronex.tributos.dto.documento.cda.DeleteCDASimulacaoItemDetalheDTO;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemDetalheService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lotes-cda-item-detalhe")
public class LoteCdaItemDetalheResource {

    private final LoteCdaItemDetalheService loteCdaItemDetalheService;

    public LoteCdaItemDetalheResource(LoteCdaItemDetalheService loteCdaItemDetalheService) {
        this.loteCdaItemDetalheService = loteCdaItemDetalheService;
    }

    /**
     * The params condition makes this handler match only when all six parameters are present; the
     * DTO is then bound from them, validated and handed to deletePorParcela, followed by a 204
     * with no body.
     */
    @DeleteMapping(params = {"idItem", "entidade", "exercicio", "divida", "subDivida", "parcela"})
    public ResponseEntity<Void> deleteDetalheByParcelaAndIdItem(@Valid DeleteCDASimulacaoItemDetalheDTO dto) {
        loteCdaItemDetalheService.deletePorParcela(dto);
        return ResponseEntity.noContent().build();
    }

}
