/*
 * Saves a manually entered payment batch. It hands the request body to PagamentoLoteManualService
 * and returns the PagamentoLoteDTO that comes back.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamento-lotes-manuais")
public class PagamentoLoteManualResource {

    private final PagamentoLoteManualService pagamentoLoteManualService;

    public PagamentoLoteManualResource(PagamentoLoteManualService pagamentoLoteManualService) {
        this.pagamentoLoteManualService = pagamentoLoteManualService;
    }

    @PostMapping
    public ResponseEntity<PagamentoLoteDTO> salvarPagamentoLote(@RequestBody PagamentoLoteManualDTO lote) {
        return ResponseEntity.ok(pagamentoLoteManualService.salvarPagamentoLote(lote));
    }

}
