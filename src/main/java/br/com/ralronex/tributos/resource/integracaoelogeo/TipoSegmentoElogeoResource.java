/*
 * Serves read-only lookups of segment-type (tipo segmento) records under
 * /api/elogeo/tipo-segmento, reading them through the general TipoSegmentoService and exposing
 * them as TipoSegmentoElogeoDTO. The list endpoint returns the page chosen by the client's
 * Pageable, and the by-id endpoint returns one DTO or raises EloValidationException when the
 * service finds nothing.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.TipoSegmentoElogeoDTO;
import br.com.ralronex.tributos.service.TipoSegmentoService;

import io.swagger.v3.oas.annotations.Operation;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/tipo-segmento")
public class TipoSegmentoElogeoResource {

    private final TipoSegmentoService tipoSegmentoService;

    public TipoSegmentoElogeoResource(TipoSegmentoService tipoSegmentoService) {
        this.tipoSegmentoService = tipoSegmentoService;
    }

    @Operation(summary = "Retorna uma lista de tipos de segmento")
    @GetMapping
    public ResponseEntity<Page<TipoSegmentoElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // The DTO conversion runs on each element of the fetched page and leaves paging metadata
        // such as total elements untouched.
        Page<TipoSegmentoElogeoDTO> segmentos = tipoSegmentoService.findAll(page).map(TipoSegmentoElogeoDTO::from);
        return ResponseEntity.ok(segmentos);
    }

    @Operation(summary = "Retorna um tipo de segmento em específico")
    @GetMapping("/{id}")
    public ResponseEntity<TipoSegmentoElogeoDTO> findById(@PathVariable Long id) {
        // %d formats the Long id, so a missing id 3 produces a message naming '3'; the exception
        // replaces any 200 response for that request.
        TipoSegmentoElogeoDTO tipoSegmentoElogeoDTO = this.tipoSegmentoService.findById(id)
                .map(TipoSegmentoElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Tipo Segmento com o id '%d'.", id)));
        return ResponseEntity.ok(tipoSegmentoElogeoDTO);

    }

}
