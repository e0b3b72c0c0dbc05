/*
 * Gives read-only access to payment credits under /api/pagamento-credito. It takes the base read
 * endpoints from PagamentoCreditoContextResource and reaches the credit service through
 * getCredito() on the shared contextService.
 */
package br.com.ralronex.tributos.resource.pagamentocredito;

import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.pagamentocredito.PagamentoCreditoPageDTO;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamento-credito")
public class CreditoResource extends PagamentoCreditoContextResource<PagamentoCredito, Long> {

    /**
     * The three path segments form the composite PagamentoId in the order entidade, exercicio,
     * pagamento. For /por-pagamento/7/20/55 the key is PagamentoId.of(7, 20, 55). Whatever
     * findByPagamentoId returns is sent with status 200.
     */
    @GetMapping(path = "/por-pagamento/{entidade}/{exercicio}/{pagamento}")
    public ResponseEntity<PagamentoCredito> getCadastrosByCnpjCpf(@PathVariable("entidade") Long idEntidade,
                                                                  @PathVariable("exercicio") Long exercicio,
                                                                  @PathVariable("pagamento") Long idPagamento) {
        PagamentoId pagamentoId = PagamentoId.of(idEntidade, exercicio, idPagamento);
        return ResponseEntity.ok().body(contextService.getCredito().findByPagamentoId(pagamentoId));
    }

    /**
     * The search text goes to findByRsqlWithTotal, which returns a PagamentoCreditoPageDTO rather
     * than a plain Page.
     */
    @GetMapping("/listagem")
    public ResponseEntity<PagamentoCreditoPageDTO> findAllDTO(@RequestParam(value = "search", required = false) String search,
                                                              Pageable pageable) {
        return ResponseEntity.ok(contextService.getCredito().findByRsqlWithTotal(search, pageable));
    }
}
