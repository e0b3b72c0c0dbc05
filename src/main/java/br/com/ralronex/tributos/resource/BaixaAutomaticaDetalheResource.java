/*
 * Serves /api/baixa-automatica-detalhes and splits the work between two services. Every PUT
 * endpoint goes to ProcessaPagamentoLoteService and returns the BaixaAutomaticaDetalheDTO that the
 * service produces. The paged search and the lote totals are read through
 * BaixaAutomaticaDetalheService. Each PUT body is bean-validated before any service is called.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.dto.AtualizaMotivoDeducaoDTO;
import br.com.ralronex.tributos.dto.AtualizaNossoNumeroDTO;
import br.com.ralronex.tributos.dto.TotalizadoresBaixaAutomaticaDTO;
import br.com.ralronex.tributos.dto.pagamento.BaixaAutomaticaDetalheDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteConcederCreditoDTO;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.ProcessaPagamentoLoteService;

import java.util.Optional;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/baixa-automatica-detalhes")
public class BaixaAutomaticaDetalheResource {
    /**
     * Target of all the PUT endpoints.
     */
    private final ProcessaPagamentoLoteService processaPagamentoLoteService;
    /**
     * Target of the two GET endpoints.
     */
    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

    public BaixaAutomaticaDetalheResource(ProcessaPagamentoLoteService processaPagamentoLoteService, BaixaAutomaticaDetalheService baixaAutomaticaDetalheService) {
        this.processaPagamentoLoteService = processaPagamentoLoteService;
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
    }

    @PutMapping("/nossonumero")
    public ResponseEntity<BaixaAutomaticaDetalheDTO> atualizarNossoNumero(@RequestBody @Valid AtualizaNossoNumeroDTO atualizaNossoNumero) {
        // Each PUT answers 200 with the DTO the service returns, unlike the 202 and 204 answers of
        // the job-starting endpoints in AtualizacaoMonetariaResource.
        return ResponseEntity.ok(processaPagamentoLoteService.atualizarNossoNumero(atualizaNossoNumero));
    }

    @PutMapping("/conceder-desconto")
    public ResponseEntity<BaixaAutomaticaDetalheDTO> concederDesconto(@RequestBody @Valid AtualizaMotivoDeducaoDTO atualizaMotivoDeducaoDTO) {
        return ResponseEntity.ok(processaPagamentoLoteService.concederDesconto(atualizaMotivoDeducaoDTO));
    }

    @PutMapping("/conceder-credito")
    public ResponseEntity<BaixaAutomaticaDetalheDTO> concederCredito(@RequestBody @Valid PagamentoLoteConcederCreditoDTO concederCreditoDTO) {
        return ResponseEntity.ok(processaPagamentoLoteService.concederCredito(concederCreditoDTO));
    }

    @PutMapping("/autorizar-pagamento-menor")
    public ResponseEntity<BaixaAutomaticaDetalheDTO> autorizarPagamentoAMenor(@RequestBody @Valid BaixaAutomaticaDetalheId autorizaPagamentoAMenorDTO) {
        // The composite key is itself the request body, here and in verificar-sequencia and
        // baixar-sequencia. The client therefore sends the identifying fields as JSON rather than
        // in the path.
        return ResponseEntity.ok(processaPagamentoLoteService.autorizarPagamentoAMenor(autorizaPagamentoAMenorDTO));
    }

    @PutMapping("/verificar-sequencia")
    public ResponseEntity<BaixaAutomaticaDetalheDTO> verificarSequencia(@RequestBody @Valid BaixaAutomaticaDetalheId id) {
        return ResponseEntity.ok(processaPagamentoLoteService.verificar(id));
    }

    @GetMapping("/search")
    public ResponseEntity<Page<BaixaAutomaticaDetalheDTO>> findAllBaixaAutomaticaDetalhes(
            @RequestParam Optional<String> search,
            Pageable page
    ) {
        // search is declared as Optional<String>, so it is not required. An absent parameter
        // reaches the service as Optional.empty() instead of null, unlike the String search
        // parameters of the other resources.
        return ResponseEntity.ok(baixaAutomaticaDetalheService.findAllBaixaAutomaticaDetalhes(search, page));
    }

    @GetMapping("/buscar-valores")
    public ResponseEntity<TotalizadoresBaixaAutomaticaDTO> getTotalizadoresLote(PagamentoLoteId pagLote){
        return ResponseEntity.ok(baixaAutomaticaDetalheService.getTotalizadoresLote(pagLote));
    }

    @PutMapping("/baixar-sequencia")
    public ResponseEntity<BaixaAutomaticaDetalheDTO> baixarSequencia(@RequestBody @Valid BaixaAutomaticaDetalheId id) {
        return ResponseEntity.ok(processaPagamentoLoteService.baixarSequencia(id));
    }
}
