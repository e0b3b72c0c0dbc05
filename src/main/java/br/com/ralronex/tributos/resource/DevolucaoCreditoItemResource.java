/*
 * Offers read-only REST endpoints under /api/devolucao-credito-item that list payments, or payment
 * credits, for refunds, fetch the refund item for one payment and report whether a payment is
 * refundable. Each handler delegates to DevolucaoCreditoItemService. Lombok's
 * RequiredArgsConstructor generates the constructor that injects that single final service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoItemDTO;
import br.com.ralronex.tributos.service.devolucaocredito.DevolucaoCreditoItemService;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/devolucao-credito-item")
@RequiredArgsConstructor
public class DevolucaoCreditoItemResource {

  private final DevolucaoCreditoItemService devolucaoCreditoItemService;

  @GetMapping("/credito")
  public ResponseEntity<Page<DevolucaoCreditoItemDTO>> getPagamentoCreditosParaDevolucoes(@RequestParam(value = "search", required = false, defaultValue = "") String search, Pageable pageable) {
    return ResponseEntity.ok(devolucaoCreditoItemService.getPagamentosCreditoParaDevolucoes(search, pageable));
  }

  @GetMapping("/pagamento")
  public ResponseEntity<Page<DevolucaoCreditoItemDTO>> getPagamentosParaDevolucoes(@RequestParam(value = "search", required = false, defaultValue = "") String search, Pageable pageable) {
    return ResponseEntity.ok(devolucaoCreditoItemService.getPagamentosParaDevolucoes(search, pageable));
  }

  @GetMapping("/by-pagamento")
  public ResponseEntity<DevolucaoCreditoItemDTO> getDevolucaoCreditoItemToDevolucao(PagamentoId id) {
    DevolucaoCreditoItemDTO devolucao = devolucaoCreditoItemService.getDevolucaoCreditoItemDTOToDevolucao(id);
    
    // A null result becomes 204 No Content instead of 200 with an empty body.
    if (devolucao == null) {
      return ResponseEntity.noContent().build();
    }

    return ResponseEntity.ok(devolucao);
  }

  @GetMapping("/is-refund")
  public ResponseEntity<Boolean> isPagamentoRefundable(PagamentoId id) {
    // The boxed Boolean goes straight into the body, so a null from the service is sent as an
    // empty 200.
    Boolean isRefundable = devolucaoCreditoItemService.pagamentoIsRefundable(id);
    return ResponseEntity.ok(isRefundable);
  }
}
