/*
 * Turns two POST requests into lookups on SolicitacaoAprovacaoCancelamentoItemService and answers
 * 200 with the resulting list of DebitoParcelaTributoDTO. One variant takes explicit ids in the
 * body and the other a filter object. Neither adds validation or mapping of its own.
 */
package br.com.ralronex.tributos.resource.solicitacaoaprovacao;

import br.com.ralronex.tributos.dto.DebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.NewSolicitacaoAprovacaoPorFiltroDTO;
import br.com.ralronex.tributos.service.solicitacaoaprovacao.SolicitacaoAprovacaoCancelamentoItemService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/solicitacao-cancelamento-item")
public class SolicitacaoAprovacaoCancelamentoItemResource {

    private final SolicitacaoAprovacaoCancelamentoItemService service;

    public SolicitacaoAprovacaoCancelamentoItemResource(SolicitacaoAprovacaoCancelamentoItemService service) {
        this.service = service;
    }

    @PostMapping("/pendentes/debitos")
    public ResponseEntity<List<DebitoParcelaTributoDTO>> hasSolicitacaoPendenteByDebitos(@RequestBody List<Long> ids) {
        // An empty JSON array reaches the service unchanged. A missing body is rejected by Spring
        // before this runs, because @RequestBody is required by default.
        return ResponseEntity.ok(service.findDebitoParcelaPendentesByIdsDebitoParcelaTributoAndSituacao(ids));
    }

    @PostMapping("/pendentes/debitos/filtro")
    public ResponseEntity<List<DebitoParcelaTributoDTO>> hasSolicitacaoPendenteByFiltro(@RequestBody NewSolicitacaoAprovacaoPorFiltroDTO dto) {
        // Only getFiltros() is forwarded, so any other data in the DTO is ignored by this
        // endpoint.
        return ResponseEntity.ok(service.findDebitoParcelaPendentesByFiltro(dto.getFiltros()));
    }
}
