/*
 * Publishes segment situações of the cadastro imobiliário under /api/elogeo/situacao-segmento.
 * SituacaoSegmentoImobService is injected once through the constructor, and both handlers convert
 * what it returns with SituacaoSegmentoImobElogeoDTO::from. A missing id is reported through
 * EloValidationException instead of an empty body.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.SituacaoSegmentoImobElogeoDTO;
import br.com.ralronex.tributos.service.SituacaoSegmentoImobService;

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
@RequestMapping("/api/elogeo/situacao-segmento")
public class SituacaoSegmentoImobElogeoResource {
    private final SituacaoSegmentoImobService situacaoSegmentoImobService;

    public SituacaoSegmentoImobElogeoResource(SituacaoSegmentoImobService situacaoSegmentoImobService) {
        this.situacaoSegmentoImobService = situacaoSegmentoImobService;
    }

    @Operation(summary = "Retorna a lista das situações de segmentos do cadastro imobiliário")
    @GetMapping
    public ResponseEntity<Page<SituacaoSegmentoImobElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // The page, size and sort parameters are documented individually by @ParameterObject.
        // Page.map turns each service element into the DTO while keeping the totals and page
        // number unchanged.
        Page<SituacaoSegmentoImobElogeoDTO> segmentos = situacaoSegmentoImobService.findAll(page).map(SituacaoSegmentoImobElogeoDTO::from);
        return ResponseEntity.ok(segmentos);
    }

    @Operation(summary = "Retorna um situação de segmento em específico")
    @GetMapping("/{id}")
    public ResponseEntity<SituacaoSegmentoImobElogeoDTO> findById(@PathVariable Long id) {
        // findById returns an Optional. A present value is mapped to the DTO, and an absent one
        // throws EloValidationException whose message includes the id, such as "com o id '5'." for
        // id 5.
        SituacaoSegmentoImobElogeoDTO situacaoSegmentoImobElogeoDTO = situacaoSegmentoImobService.findById(id)
                .map(SituacaoSegmentoImobElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a Situação do Segmento com o id '%d'.",id)));
        return ResponseEntity.ok(situacaoSegmentoImobElogeoDTO);
    }

}
