/*
 * Serves the situações de segmento of the cadastro imobiliário under
 * /api/elogeo/situacao-segmento, reading through SituacaoSegmentoImobService and converting each
 * record with SituacaoSegmentoImobGeomaisDTO::from. The paged list maps the content while keeping
 * the page metadata. The lookup by id throws EloValidationException when the service finds
 * nothing, so callers get either the converted record with status 200 or that exception.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.SituacaoSegmentoImobGeomaisDTO;
import br.com.ralronex.tributos.service.SituacaoSegmentoImobService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/situacao-segmento")
public class SituacaoSegmentoImobGeomaisResource {
    private final SituacaoSegmentoImobService situacaoSegmentoImobService;

    public SituacaoSegmentoImobGeomaisResource(SituacaoSegmentoImobService situacaoSegmentoImobService) {
        this.situacaoSegmentoImobService = situacaoSegmentoImobService;
    }

    @ApiOperation("Retorna a lista das situações de segmentos do cadastro imobiliário")
    @GetMapping
    public ResponseEntity<Page<SituacaoSegmentoImobGeomaisDTO>> findAll(Pageable page){
        // Paging and sorting come from the request's page, size and sort parameters and pass to
        // the service unchanged.
        Page<SituacaoSegmentoImobGeomaisDTO> segmentos = situacaoSegmentoImobService.findAll(page).map(SituacaoSegmentoImobGeomaisDTO::from);
        return ResponseEntity.ok(segmentos);
    }

    @ApiOperation("Retorna um situação de segmento em específico")
    @GetMapping("/{id}")
    public ResponseEntity<SituacaoSegmentoImobGeomaisDTO> findById(@PathVariable Long id){
        // The mapping step runs only when the Optional holds a value; for id 5 with no match the
        // message ends with o id '5'.
        SituacaoSegmentoImobGeomaisDTO situacaoSegmentoImobGeomaisDTO = situacaoSegmentoImobService.findById(id)
                .map(SituacaoSegmentoImobGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a Situação do Segmento com o id '%d'.", id)));

        return ResponseEntity.ok(situacaoSegmentoImobGeomaisDTO);
    }
}
