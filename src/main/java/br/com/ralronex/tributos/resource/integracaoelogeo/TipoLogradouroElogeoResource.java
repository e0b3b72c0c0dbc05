/*
 * Serves read-only lookups of street-type (tipo logradouro) records under
 * /api/elogeo/tipo-logradouro. Both handlers delegate to TipoLogradouroElogeoService and convert
 * each entity with TipoLogradouroElogeoDTO.from, so the service's own types never appear in a
 * response. Listing is paged by the client's Pageable, while lookup by id turns an empty result
 * into an EloValidationException.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.TipoLogradouroElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.TipoLogradouroElogeoService;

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
@RequestMapping("/api/elogeo/tipo-logradouro")
public class TipoLogradouroElogeoResource {

    private final TipoLogradouroElogeoService tipoLogradouroElogeoService;

    public TipoLogradouroElogeoResource(TipoLogradouroElogeoService tipoLogradouroElogeoService) {
        this.tipoLogradouroElogeoService = tipoLogradouroElogeoService;
    }

    @Operation(summary = "Retorna uma lista de tipos de logradouro")
    @GetMapping
    public ResponseEntity<Page<TipoLogradouroElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // Page.map converts only the entities of the requested page and keeps the total count and
        // page numbers the service computed.
        Page<TipoLogradouroElogeoDTO> tipos = tipoLogradouroElogeoService.findAll(page)
                .map(TipoLogradouroElogeoDTO::from);
        return ResponseEntity.ok(tipos);
    }

    @Operation(summary = "Retorna um tipo de logradouro em específico")
    @GetMapping("/{id}")
    public ResponseEntity<TipoLogradouroElogeoDTO> findById(@PathVariable Long id) {
        // An absent id becomes an EloValidationException whose message embeds it, so the handler
        // never answers 200 with an empty body; for example, a request for id 15 yields a message
        // naming '15'.
        TipoLogradouroElogeoDTO tipoLogradouroDTO = this.tipoLogradouroElogeoService.findById(id)
                .map(TipoLogradouroElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Tipo Logradouro com o id '%d'.", id)));
        return ResponseEntity.ok(tipoLogradouroDTO);
    }

}
