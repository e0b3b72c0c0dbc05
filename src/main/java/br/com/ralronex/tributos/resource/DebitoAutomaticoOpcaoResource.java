/*
 * Extends the CRUD endpoints for automatic-debit options under /api/debito-automatico-opcao with
 * four read endpoints: a paged query of remittances, the detail rows for one id, the option tied
 * to a debit, and a printable document for a debit. Each handler passes its path or query values
 * unchanged to the injected DebitoAutomaticoOpcaoService and returns the result with status 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.DebitoAutomaticoOpcao;
import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDetalheDTO;
import br.com.ralronex.tributos.service.DebitoAutomaticoOpcaoService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debito-automatico-opcao")
@AllArgsConstructor
public class DebitoAutomaticoOpcaoResource extends CrudResource<DebitoAutomaticoOpcao, Long> {

    private final DebitoAutomaticoOpcaoService debitoAutomaticoOpcaoService;

    /**
     * search is optional, so it may reach the service as null; the Pageable comes from the
     * standard page, size and sort parameters.
     */
    @GetMapping(value = "/consulta-remessa")
    public ResponseEntity<Page<ConsultaDebitoAutomaticoDTO>> consultaRemessa(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(debitoAutomaticoOpcaoService.consultaRemessa(search, pageable));
    }

    /**
     * The id in the path selects which remittance's detail rows are listed.
     */
    @GetMapping(value = "/{id}/detalhes")
    public ResponseEntity<List<ConsultaDebitoAutomaticoDetalheDTO>> consultaRemessaDetalhes(@PathVariable("id") Long id) {
        return ResponseEntity.ok(debitoAutomaticoOpcaoService.consultaRemessaDetalhes(id));
    }

    /**
     * The debit id is the lookup key, not the option's own id.
     */
    @GetMapping(value = "/debito/{idDebito}")
    public ResponseEntity<DebitoAutomaticoOpcao> findOpcaoByIdDebito(@PathVariable("idDebito") Long idDebito) {
        return ResponseEntity.ok(debitoAutomaticoOpcaoService.findOpcaoByIdDebito(idDebito));
    }

    /**
     * Returns the raw bytes from the service with status 200. No Content-Type or
     * Content-Disposition header is set here, unlike the file downloads in the other resources.
     */
    @GetMapping(value = "/imprimir-informacoes-debito-automatico/{idDebito}")
    public ResponseEntity<byte[]> imprimirInformacoesDebitoAutomatico(@PathVariable("idDebito") Long idDebito) {
        return ResponseEntity.ok(debitoAutomaticoOpcaoService.imprimirInformacoesDebitoAutomatico(idDebito));
    }

}
