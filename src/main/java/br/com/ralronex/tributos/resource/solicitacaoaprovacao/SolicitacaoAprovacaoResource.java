/*
 * Maps the approval-request lifecycle onto REST: paged listing with an optional search string,
 * lookup by id, creation from an explicit DTO or from a filter, and approval or rejection via PUT.
 * Each handler forwards its input to SolicitacaoAprovacaoService in one call and returns the
 * SolicitacaoAprovacao entity itself with status 200. This class adds no checks of its own, so
 * errors reach the client only as exceptions raised by the service.
 */
package br.com.ralronex.tributos.resource.solicitacaoaprovacao;

import br.com.ralronex.tributos.domain.solicitacaoaprovacao.SolicitacaoAprovacao;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.AproveSolicitacaoAprovacaoDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.NewSolicitacaoAprovacaoDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.NewSolicitacaoAprovacaoPorFiltroDTO;
import br.com.ralronex.tributos.dto.solicitacaoaprovacao.SolicitacaoAprovacaoDTO;
import br.com.ralronex.tributos.service.solicitacaoaprovacao.SolicitacaoAprovacaoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/solicitacao-aprovacao")
public class SolicitacaoAprovacaoResource {

    private final SolicitacaoAprovacaoService service;

    public SolicitacaoAprovacaoResource(SolicitacaoAprovacaoService service) {
        this.service = service;
    }

    @GetMapping
    public ResponseEntity<Page<SolicitacaoAprovacao>> findAll(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(service.findAll(search, pageable));
    }

    @GetMapping("/{id}")
    public ResponseEntity<SolicitacaoAprovacao> findById(@PathVariable Long id) {
        // No not-found check happens here; whatever buscaPorId returns is wrapped as is.
        SolicitacaoAprovacao solicitacaoAprovacao = service.buscaPorId(id);
        return ResponseEntity.ok(solicitacaoAprovacao);
    }

    @PostMapping
    public ResponseEntity<SolicitacaoAprovacao> create(@RequestBody NewSolicitacaoAprovacaoDTO dto) {
        SolicitacaoAprovacao solicitacaoAprovacao = service.create(dto);
        return ResponseEntity.ok(solicitacaoAprovacao);
    }

    /**
     * Creates one request from a filter description rather than from listed items. The same
     * NewSolicitacaoAprovacaoPorFiltroDTO type feeds the pending-lookup endpoint in
     * SolicitacaoAprovacaoCancelamentoItemResource.
     */
    @PostMapping("/solicitar/filtro")
    public ResponseEntity<SolicitacaoAprovacao> criarPorFiltro(@RequestBody NewSolicitacaoAprovacaoPorFiltroDTO dto) {
        SolicitacaoAprovacao solicitacaoAprovacao = service.criarPorFiltro(dto);
        return ResponseEntity.ok(solicitacaoAprovacao);
    }

    /**
     * Approval and rejection take different body types: approval uses
     * AproveSolicitacaoAprovacaoDTO, while rejection uses the plain SolicitacaoAprovacaoDTO.
     */
    @PutMapping("/aprovar")
    public ResponseEntity<SolicitacaoAprovacao> aprovar(@RequestBody AproveSolicitacaoAprovacaoDTO dto) {
        SolicitacaoAprovacao solicitacaoAprovacao = service.aprovar(dto);
        return ResponseEntity.ok(solicitacaoAprovacao);
    }

    @PutMapping("/rejeitar")
    public ResponseEntity<SolicitacaoAprovacao> rejeitar(@RequestBody SolicitacaoAprovacaoDTO dto) {
        SolicitacaoAprovacao solicitacaoAprovacao = service.rejeitar(dto);
        return ResponseEntity.ok(solicitacaoAprovacao);
    }

}
