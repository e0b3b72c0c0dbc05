/*
 * Provides the inherited CRUD endpoints for Campo under /api/campo. It adds a paged search that
 * returns fields as CampoEdicaoEmMassaDTO projections for mass editing, optionally narrowed by a
 * TipoEdicaoEmMassa.
 */
package br.com.ralronex.tributos.resource.camposdinamicos;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.dto.CampoEdicaoEmMassaDTO;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.service.camposdinamicos.CampoService;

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
@RequestMapping("/api/campo")
public class CampoResource extends CrudResource<Campo, Long> {

    /**
     * Injected through the Lombok all-args constructor and used only by the search endpoint.
     */
    private final CampoService campoService;

    /**
     * Search and tipo are both optional and arrive as null when omitted. Tipo is converted from
     * the request string to a TipoEdicaoEmMassa constant by name, so an unknown value fails
     * binding before the service is reached.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<CampoEdicaoEmMassaDTO>> findAllCamposEdicaoEmMassa(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable,
            @RequestParam(value = "tipo", required = false) TipoEdicaoEmMassa tipo) {
        Page<CampoEdicaoEmMassaDTO> campos = campoService.findAllCamposEdicaoEmMassa(search, pageable, tipo);
        return ResponseEntity.ok(campos);
    }
}
