/*
 * Serves read-only queries over patrimonial integrations: a paged search with totals, the totals
 * per movement type for one integration, and the grand total for a search text.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoPatrimonialService;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-patrimonial")
public class IntegracaoPatrimonialResource {
    private final IntegracaoPatrimonialService integracaoPatrimonialService;

    public IntegracaoPatrimonialResource(IntegracaoPatrimonialService integracaoPatrimonialService) {
        this.integracaoPatrimonialService = integracaoPatrimonialService;
    }

    /**
     * An absent search parameter becomes an empty string, so the service never receives null here.
     */
    @GetMapping
    public ResponseEntity<Page<IntegracaoPatrimonialDTO>> search(@RequestParam Optional<String> search, Pageable pageable) {
        return ResponseEntity.ok(integracaoPatrimonialService.searchWithTotais(search.orElse(""), pageable));
    }

    /**
     * Returns the per-movement-type totals as a plain list for the given id.
     */
    @GetMapping(value = "/{id}/totais-tipo-movimento")
    public ResponseEntity<List<IntegracaoPatrimonialPorTipoMovimentoDTO>> findTotaisPorTipoMovimentoAndId(@PathVariable("id") Long id) {
        return ResponseEntity.ok(integracaoPatrimonialService.findTotaisPorTipoMovimentoAndId(id));
    }

    /**
     * The search parameter is optional here and, unlike the paged search, a missing value reaches
     * the service as null rather than "".
     */
    @GetMapping(value = "/total-search")
    public ResponseEntity<TotalizadorIntegracaoPatrimonialDTO> getTotalSearch (@RequestParam(value = "search", required = false) String search) {
        return ResponseEntity.ok(integracaoPatrimonialService.getTotalSearch(search));
    }
}
