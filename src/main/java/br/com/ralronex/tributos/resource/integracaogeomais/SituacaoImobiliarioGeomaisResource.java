/*
 * Serves the situações of the cadastro imobiliário under /api/elogeo/situacao-imobiliario, reading
 * them through SituacaoImobiliarioService and converting each with
 * SituacaoImobiliarioGeomaisDTO::from. Both endpoints only read. The list returns a page with the
 * service's paging metadata kept. The lookup by id either answers 200 with the converted record or
 * throws EloValidationException naming the missing id.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.SituacaoImobiliarioGeomaisDTO;
import br.com.ralronex.tributos.service.SituacaoImobiliarioService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/situacao-imobiliario")
public class SituacaoImobiliarioGeomaisResource {
    private final SituacaoImobiliarioService situacaoImobiliarioService;

    public SituacaoImobiliarioGeomaisResource(SituacaoImobiliarioService situacaoImobiliarioService) {
        this.situacaoImobiliarioService = situacaoImobiliarioService;
    }

    @ApiOperation("Retorna uma lista de situações do cadastro imobiliário")
    @GetMapping
    public ResponseEntity<Page<SituacaoImobiliarioGeomaisDTO>> findAll(Pageable page){
        // Spring builds the Pageable from the page, size and sort query parameters; Page.map then
        // converts only the content and leaves the paging metadata as it was.
        Page<SituacaoImobiliarioGeomaisDTO> situacoes = situacaoImobiliarioService.findAll(page).map(SituacaoImobiliarioGeomaisDTO::from);
        return ResponseEntity.ok(situacoes);
    }

    @ApiOperation("Retorna uma situação dos cadastros imobiliários em específico")
    @GetMapping("/{id}")
    public ResponseEntity<SituacaoImobiliarioGeomaisDTO> findById(@PathVariable Long id){
        // An empty Optional from the service leads to the exception; %d formats the Long id, so id
        // 3 gives a message ending in o id '3'.
        SituacaoImobiliarioGeomaisDTO situacaoImobiliarioGeomaisDTO = situacaoImobiliarioService.findById(id).map(SituacaoImobiliarioGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a Situação do Imobiliário com o id '%d'.", id)));

        return ResponseEntity.ok(situacaoImobiliarioGeomaisDTO);
    }
}
