/*
 * Serves IntegracaoPixPagoLog records under /api/integracao-pix-pago-log. It combines what
 * ReadOnlyResource supplies for that entity with Long ids with a filtered, paged search delegated
 * to IntegracaoPixPagoLogService.
 */
package br.com.ralronex.tributos.resource.integracaoboleto;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixPagoLogDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixPagoLogFiltroDTO;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixPagoLogService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-pix-pago-log")
@RequiredArgsConstructor
public class IntegracaoPixPagoLogResource extends ReadOnlyResource<IntegracaoPixPagoLog, Long> {

    private final IntegracaoPixPagoLogService integracaoPixPagoLogService;

    /**
     * Uses POST so the filter can travel as a validated JSON body. Paging and sorting come from
     * the query string through Pageable, and the service returns a page of DTOs rather than
     * entities.
     */
    @PostMapping("/find-by-filter")
    public ResponseEntity<Page<IntegracaoPixPagoLogDTO>> find(@Valid @RequestBody IntegracaoPixPagoLogFiltroDTO filtro,
                                                              Pageable pageable) {
        return ResponseEntity.ok(integracaoPixPagoLogService.find(filtro, pageable));
    }


}
