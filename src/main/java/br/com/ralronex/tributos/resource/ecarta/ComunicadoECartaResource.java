/*
 * REST controller that adds three GET endpoints to the read-only endpoints it inherits for
 * ComunicadoECarta. Each handler passes its inputs to ComunicadoECartaService and wraps the result
 * in a 200 response. The handlers differ only in how they build the service arguments: raw RSQL
 * with paging, a single record id, or a composite comunicado key built from three path segments.
 */
package br.com.ralronex.tributos.resource.ecarta;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.ecarta.ComunicadoECarta;
import br.com.ralronex.tributos.dto.ecarta.ComunicadoECartaDTO;
import br.com.ralronex.tributos.dto.ecarta.ExportacaoECartaResponseDTO;
import br.com.ralronex.tributos.service.ecarta.ComunicadoECartaService;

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
@AllArgsConstructor
@RequestMapping("api/ecarta/comunicado")
public class ComunicadoECartaResource extends ReadOnlyResource<ComunicadoECarta, Long> {

    private final ComunicadoECartaService comunicadoECartaService;

    /**
     * The search text is optional, so a request without it passes null to findByRsql. The entity
     * page is converted element by element with ComunicadoECartaDTO::from, and Page.map keeps the
     * paging metadata.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<ComunicadoECartaDTO>> search(
        @RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(comunicadoECartaService.findByRsql(search, pageable).map(ComunicadoECartaDTO::from));
    }

    @GetMapping("/{id}/download")
    public ResponseEntity<ExportacaoECartaResponseDTO> download(@PathVariable Long id) {
        // The service result is returned as given, so this handler adds no not-found handling of
        // its own.
        return ResponseEntity.ok(comunicadoECartaService.getArquivoExportado(id));
    }

    @GetMapping("/comunicadoid/{entidade}/{exercicio}/{idComunicado}")
    public ResponseEntity<List<ComunicadoECartaDTO>> findByComunicadoId(@PathVariable Long entidade,
                                                                        @PathVariable Long exercicio,
                                                                        @PathVariable Long idComunicado) {
        // The three path segments become one composite key in the order entidade, exercicio,
        // idComunicado; for example, /comunicadoid/10/5/7 yields ComunicadoId.of(10, 5, 7).
        final ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        return ResponseEntity.ok(comunicadoECartaService.findByComunicado(comunicadoId));
    }

}
