/*
 * REST endpoints under /api/pagamentos that add payment searches, totals and per-payment lookups
 * to the CRUD handlers inherited from CrudResource, each delegating to PagamentoService. A payment
 * is addressed by the triple entidade, exercicioPagamento and pagamento.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoARestituirDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoResumoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoTotalizadoresDTO;
import br.com.ralronex.tributos.service.PagamentoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamentos")
public class PagamentoResource extends CrudResource<Pagamento, PagamentoId> {

    private final PagamentoService pagamentoService;

    public PagamentoResource(PagamentoService pagamentoService) {
        this.pagamentoService = pagamentoService;
    }

    /**
     * The filter travels in the POST body, while paging and sorting come from query parameters
     * through Pageable.
     */
    @PostMapping("/search")
    public ResponseEntity<Page<PagamentoDTO>> findAllPagamentos(@RequestBody FiltroPagamentoDTO filtro, Pageable page) {
        return ResponseEntity.ok(pagamentoService.searchPagamentoDTO(filtro, page));
    }

    /**
     * Takes the same filter body as the search but no Pageable, and returns totals rather than a
     * page.
     */
    @PostMapping("/search/totalizadores")
    public ResponseEntity<PagamentoTotalizadoresDTO> findAllTotalizadores(@RequestBody FiltroPagamentoDTO filtro) {
        return ResponseEntity.ok(pagamentoService.searchPagamentoTotalizadores(filtro));
    }
    
    @GetMapping("/resumo/{entidade}/{exercicioPagamento}/{pagamento}")
    public ResponseEntity<PagamentoResumoDTO> getPagamentoById(
        @PathVariable("entidade") Long entidade, 
        @PathVariable("exercicioPagamento") Long exercicioPagamento,
        @PathVariable("pagamento") Long pagamento){
        
        return ResponseEntity.ok(pagamentoService.getPagamentoById(entidade, exercicioPagamento, pagamento));
    }

    @GetMapping("/id/{entidade}/{exercicioPagamento}/{pagamento}")
	public ResponseEntity<PagamentoARestituirDTO> findPagamento(PagamentoId id, Model model) {
    	PagamentoARestituirDTO pagamentoDto = pagamentoService.findPagamentoParaRestituir(id);
		// A null result becomes 204 No Content instead of 200 with an empty body.
		return pagamentoDto != null ? ResponseEntity.ok(pagamentoDto) : ResponseEntity.noContent().build();
	}

}
