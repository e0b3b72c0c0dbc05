/*
 * Adds two read endpoints to the generic PagamentoDebito CRUD routes. Both take a payment's
 * entidade, exercicioPagamento and pagamento from the path and ask PagamentoDebitoService for its
 * debits. One returns PagamentoDebitoPorTributoDTO rows and the other PagamentoDebitoPorParcelaDTO
 * rows.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorParcelaDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO;
import br.com.ralronex.tributos.service.PagamentoDebitoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamentos-debito")
public class PagamentoDebitoResource extends CrudResource<PagamentoDebito, PagamentoDebitoId> {

    private final PagamentoDebitoService pagamentoDebitoService;

    public PagamentoDebitoResource(PagamentoDebitoService pagamentoDebitoService) {
        this.pagamentoDebitoService = pagamentoDebitoService;
    }

    /**
     * The three path segments form the payment key. For example, /por-tributo/1/10/25 asks for
     * payment 25 of exercicio 10 in entidade 1. Each segment must be numeric to bind as Long.
     */
    @GetMapping("/por-tributo/{entidade}/{exercicioPagamento}/{pagamento}")
    public ResponseEntity<List<PagamentoDebitoPorTributoDTO>> getPagamentoDebitoPorTributo(
            @PathVariable("entidade") Long entidade,
            @PathVariable("exercicioPagamento") Long exercicioPagamento,
            @PathVariable("pagamento") Long pagamento
    ) {
        return ResponseEntity.ok(pagamentoDebitoService.findPagamentoDebitoPorTributoByPagamento(entidade, exercicioPagamento, pagamento));
    }

    /**
     * Same key and path layout as por-tributo; only the service method and the DTO type differ.
     */
    @GetMapping("/por-parcela/{entidade}/{exercicioPagamento}/{pagamento}")
    public ResponseEntity<List<PagamentoDebitoPorParcelaDTO>> getPagamentoDebitoPorParcela(
            @PathVariable("entidade") Long entidade,
            @PathVariable("exercicioPagamento") Long exercicioPagamento,
            @PathVariable("pagamento") Long pagamento
    ) {
        return ResponseEntity.ok(pagamentoDebitoService.findPagamentoDebitoPorParcelaByPagamento(entidade, exercicioPagamento, pagamento));
    }

}
