/*
 * Adds one query to the generic PagamentoBoleto CRUD endpoints. It lists the boleto payments of a
 * batch, named by entidade, the batch exercicio and the batch number, through
 * PagamentoBoletoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.dto.BoletoPagamentoManualDTO;
import br.com.ralronex.tributos.service.PagamentoBoletoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamentos-boletos")
public class PagamentoBoletoResource extends CrudResource<PagamentoBoleto, Long> {

    private final PagamentoBoletoService pagamentoBoletoService;

    public PagamentoBoletoResource(PagamentoBoletoService pagamentoBoletoService) {
        this.pagamentoBoletoService = pagamentoBoletoService;
    }

    @GetMapping(
        path = "/lote",
        params = {"entidade", "exercicioLote", "lote"}
    )
    public ResponseEntity<List<BoletoPagamentoManualDTO>> getBoletoPagamentoByLote(
            @RequestParam("entidade") Long entidade,
            @RequestParam("exercicioLote") Long exercicioLote,
            @RequestParam("lote") Long lote
    ) {
        return ResponseEntity.ok(pagamentoBoletoService.findBoletoPagamentoByLote(entidade, exercicioLote, lote));
    }

}
