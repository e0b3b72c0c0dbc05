/*
 * Exposes situações of the cadastro imobiliário under /api/elogeo/situacao-imobiliario.
 * SituacaoImobiliarioService supplies its own type, which each handler maps to
 * SituacaoImobiliarioElogeoDTO. findAll returns a converted page. findById either returns the
 * converted item or throws EloValidationException when the service finds nothing.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.SituacaoImobiliarioElogeoDTO;
import br.com.ralronex.tributos.service.SituacaoImobiliarioService;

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
@RequestMapping("/api/elogeo/situacao-imobiliario")
public class SituacaoImobiliarioElogeoResource {
    private final SituacaoImobiliarioService situacaoImobiliarioService;

    public SituacaoImobiliarioElogeoResource(SituacaoImobiliarioService situacaoImobiliarioService) {
        this.situacaoImobiliarioService = situacaoImobiliarioService;
    }

    @Operation(summary = "Retorna uma lista de situações do cadastro imobiliário")
    @GetMapping
    public ResponseEntity<Page<SituacaoImobiliarioElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // @ParameterObject documents the page, size and sort query parameters separately, and
        // Page.map converts every situação while keeping the page metadata.
        Page<SituacaoImobiliarioElogeoDTO> situacoes = situacaoImobiliarioService.findAll(page).map(SituacaoImobiliarioElogeoDTO::from);
        return ResponseEntity.ok(situacoes);
    }

    @Operation(summary = "Retorna uma situação dos cadastros imobiliários em específico")
    @GetMapping("/{id}")
    public ResponseEntity<SituacaoImobiliarioElogeoDTO> findById(@PathVariable Long id) {
        // The lookup goes through Optional.map then orElseThrow, so the conversion runs only when
        // a record exists. An empty result raises EloValidationException with the id in the
        // message; for example, id 12 ends the text with "com o id '12'.".
        SituacaoImobiliarioElogeoDTO situacaoImobiliarioElogeoDTO = situacaoImobiliarioService.findById(id)
                .map(SituacaoImobiliarioElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a Situação do Imobiliário com o id '%d'.",
                       id)));
        return ResponseEntity.ok(situacaoImobiliarioElogeoDTO);
    }
}
