/*
 * Exposes lote-integracao-contabil, adding a /search endpoint to the ReadOnlyResource base typed
 * on LoteIntegracaoContabil with Long ids. The search returns LoteIntegracaoContabilSearchResponse
 * pages built by LoteIntegracaoContabilService instead of entities.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.dto.loteIntegracaocontabil.LoteIntegracaoContabilSearchResponse;
import br.com.ralronex.tributos.service.integracaocontabil.LoteIntegracaoContabilService;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/lote-integracao-contabil")
public class LoteIntegracaoContabilResource extends ReadOnlyResource<LoteIntegracaoContabil, Long> {

    private final LoteIntegracaoContabilService loteIntegracaoContabilService;

    /**
     * A missing search parameter is turned into an empty string before the service call, so the
     * service always gets a non-null text.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<LoteIntegracaoContabilSearchResponse>> searchLote(@RequestParam Optional<String> search, Pageable pageable) {
        return ResponseEntity.ok(loteIntegracaoContabilService.searchLoteWithTotais(search.orElse(""), pageable));
    }

}
