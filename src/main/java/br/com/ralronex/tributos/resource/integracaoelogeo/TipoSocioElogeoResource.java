/*
 * Exposes partner-type (tipo sócio) records under /api/elogeo/tipo-socio as TipoSocioElogeoDTO
 * objects, read through TipoSocioService. Unlike the paged elogeo listings, this list is not
 * paged: every record the service returns is converted and sent in one response. The single-record
 * endpoint resolves its path value with findByTipoSocio and fails with EloValidationException when
 * nothing matches.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.TipoSocioElogeoDTO;
import br.com.ralronex.tributos.service.TipoSocioService;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/tipo-socio")
public class TipoSocioElogeoResource {

    private final TipoSocioService tipoSocioService;

    public TipoSocioElogeoResource(TipoSocioService tipoSocioService) {
        this.tipoSocioService = tipoSocioService;
    }

    @Operation(summary = "Retorna uma lista dos tipos de sócios")
    @GetMapping
    public ResponseEntity<List<TipoSocioElogeoDTO>> findAll() {
        // Builds a new list by converting each element; an empty service result gives an empty
        // array with status 200.
        List<TipoSocioElogeoDTO> tipoSocios = tipoSocioService.findAll().stream().map(TipoSocioElogeoDTO::from).collect(Collectors.toList());
        return ResponseEntity.ok(tipoSocios);
    }

    @Operation(summary = "Retorna um tipo sócio em específico")
    @GetMapping("/{tipoSocio}")
    public ResponseEntity<TipoSocioElogeoDTO> findById(@PathVariable Long tipoSocio) {
        // The path value goes to findByTipoSocio rather than to a by-id lookup, despite the
        // handler's name; for example, /api/elogeo/tipo-socio/2 with no match throws with a
        // message naming '2'.
        TipoSocioElogeoDTO tipoSocioElogeoDTO = this.tipoSocioService.findByTipoSocio(tipoSocio)
                .map(TipoSocioElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o tipo sócio '%d'.", tipoSocio)));
        return ResponseEntity.ok(tipoSocioElogeoDTO);
    }

}
