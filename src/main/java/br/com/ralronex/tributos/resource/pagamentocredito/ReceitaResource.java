/*
 * Provides read-only endpoints for the revenue side of payment credits, under
 * /api/pagamento-credito/receita. They page through the debts a given credit came from, either per
 * tributo or per parcela. Both endpoints reach the service through contextService.getReceita(),
 * inherited from the base class.
 */
package br.com.ralronex.tributos.resource.pagamentocredito;

import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCreditoReceita;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorParcelaDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamento-credito/receita")
public class ReceitaResource extends PagamentoCreditoContextResource<PagamentoCreditoReceita, Long> {

    /**
     * idCredito selects the credit and the pageable only shapes the page. The rows come back as
     * PagamentoDebitoPorTributoDTO from findDebitosPorTributoByCredito.
     */
    @GetMapping("/{idCredito}/debitos-origem/por-tributo")
    public ResponseEntity<Page<PagamentoDebitoPorTributoDTO>> getDebitosOrigemPorTributo(@PathVariable("idCredito") Long idCredito,
                                                                                         Pageable pageable) {
        return ResponseEntity.ok(contextService.getReceita().findDebitosPorTributoByCredito(idCredito, pageable));
    }

    /**
     * The credit is selected the same way, but the rows come back as PagamentoDebitoPorParcelaDTO
     * from findDebitosPorParcelaByCredito.
     */
    @GetMapping("/{idCredito}/debitos-origem/por-parcela")
    public ResponseEntity<Page<PagamentoDebitoPorParcelaDTO>> getDebitosOrigemPorParcela(@PathVariable("idCredito") Long idCredito,
                                                                                         Pageable pageable) {
        return ResponseEntity.ok(contextService.getReceita().findDebitosPorParcelaByCredito(idCredito, pageable));
    }
}
