/*
 * Exposes the inherited CrudResource endpoints for SolicitacaoPagamento. It adds one route that
 * lists the files attached to a single payment request. That route reads straight from
 * SolicitacaoPagamentoArquivoRepository rather than going through a service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamento;
import br.com.ralronex.tributos.domain.solicitacaopagamento.SolicitacaoPagamentoArquivo;
import br.com.ralronex.tributos.repository.solicitacaopagamento.SolicitacaoPagamentoArquivoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/solicitacao-pagamento")
@RequiredArgsConstructor
public class SolicitacaoPagamentoResource extends CrudResource<SolicitacaoPagamento, Long> {

    /**
     * Injected by the Lombok-generated constructor, since it is final.
     */
    private final SolicitacaoPagamentoArquivoRepository solicitacaoPagamentoArquivoRepository;

    /**
     * Kept under /arquivos/ so the request id in this path is not confused with an entity id
     * elsewhere under the same base path.
     */
    @GetMapping("/arquivos/{idSolicitacao}")
    public ResponseEntity<List<SolicitacaoPagamentoArquivo>> findAll(@PathVariable Long idSolicitacao) {
        // Returns 200 with every file linked to the request id. A Spring Data list query yields an
        // empty list, not null, when nothing matches.
        return ResponseEntity.ok(solicitacaoPagamentoArquivoRepository.findAllBySolicitacaoPagamentoId(idSolicitacao));
    }
}
