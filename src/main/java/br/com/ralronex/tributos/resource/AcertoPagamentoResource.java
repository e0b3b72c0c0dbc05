/*
 * REST endpoints under /api/acerto-pagamento for payment adjustments. Searching, reading a summary
 * and creating an adjustment go through AcertoPagamentoService, and reversing one goes through
 * EstornoAcertoPagamentoService. Each handler only delegates and wraps the result in a 200
 * response, so every rule and failure lives in the two services. Responses are DTOs built by
 * mountResponseDTO, except the reversal endpoint, which returns the entity.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.AcertoPagamento;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoNovoDTO;
import br.com.ralronex.tributos.dto.pagamento.AcertoPagamentoResponseDTO;
import br.com.ralronex.tributos.service.acertopagameto.AcertoPagamentoService;
import br.com.ralronex.tributos.service.acertopagameto.EstornoAcertoPagamentoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/acerto-pagamento")
public class AcertoPagamentoResource {

    private final AcertoPagamentoService acertoPagamentoService;
    private final EstornoAcertoPagamentoService estornoAcertoPagamentoService;

    public AcertoPagamentoResource(AcertoPagamentoService acertoPagamentoService, EstornoAcertoPagamentoService estornoAcertoPagamentoService) {
        this.acertoPagamentoService = acertoPagamentoService;
        this.estornoAcertoPagamentoService = estornoAcertoPagamentoService;
    }

    /**
     * The search text may be absent and is passed as null to findByRsql together with the
     * Spring-bound page and sort parameters. Page.map converts each entity through
     * mountResponseDTO while keeping the total count and paging data.
     */
    @GetMapping("/findall")
    public ResponseEntity<Page<AcertoPagamentoResponseDTO>> findAll(@RequestParam(value = "search", required = false) String search,
                                                                    Pageable pageable) {
        Page<AcertoPagamentoResponseDTO> acertoPagamentos = acertoPagamentoService.findByRsql(
                search, pageable).map(acertoPagamentoService::mountResponseDTO);
        return ResponseEntity.ok(acertoPagamentos);
    }

    /**
     * The relative path is joined to the class mapping, giving /api/acerto-pagamento/{id}/resumo.
     * An unknown id raises RestException.notFound with the id in the message, for example id 42
     * gives "Não encontrado Acerto de Pagamento com 42".
     */
    @GetMapping("{id}/resumo")
    public ResponseEntity<AcertoPagamentoResponseDTO> getResumo(@PathVariable("id") Long id) {
        AcertoPagamento acertoPagamento = acertoPagamentoService.findById(id).orElseThrow(
                () -> RestException.notFound(String.format("Não encontrado Acerto de Pagamento com %d", id))
        );
        return ResponseEntity.ok(acertoPagamentoService.mountResponseDTO(acertoPagamento));
    }

    /**
     * Whatever the service returns or throws for the id is passed straight through. The body is
     * the AcertoPagamento entity rather than a response DTO.
     */
    @PostMapping("{id}/estornar")
    public ResponseEntity<AcertoPagamento> estornarAcertoPagamento(@PathVariable Long id) {
        return ResponseEntity.ok(estornoAcertoPagamentoService.estornoAcerto(id));
    }

    @PostMapping
    public ResponseEntity<AcertoPagamentoResponseDTO> salvaAcertoPagamento(@RequestBody AcertoPagamentoNovoDTO novoPagamento) {
        return ResponseEntity.ok(acertoPagamentoService.salvarAcertoPagamento(novoPagamento));
    }
}
