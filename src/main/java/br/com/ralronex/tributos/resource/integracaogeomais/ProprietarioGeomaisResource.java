/*
 * Serves proprietários under /api/elogeo/proprietario, reading them through ProprietarioService
 * and turning each into a ProprietarioGeomaisDTO via ProprietarioGeomaisDTO::from. The paged list
 * keeps the paging metadata of the service's page. A lookup by id that finds nothing raises
 * EloValidationException instead of returning an empty body.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.ProprietarioGeomaisDTO;
import br.com.ralronex.tributos.service.ProprietarioService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/proprietario")
public class ProprietarioGeomaisResource {
    private final ProprietarioService proprietarioService;

    public ProprietarioGeomaisResource(ProprietarioService proprietarioService) {
        this.proprietarioService = proprietarioService;
    }

    @ApiOperation("Retorna uma lista de proprietários")
    @GetMapping
    public ResponseEntity<Page<ProprietarioGeomaisDTO>> findAll(Pageable page) {
        // Page.map converts each element and keeps the total count, page number and size of the
        // page the service returned.
        Page<ProprietarioGeomaisDTO> proprietarios = proprietarioService.findAll(page).map(ProprietarioGeomaisDTO::from);
        return ResponseEntity.ok(proprietarios);
    }

    @ApiOperation("Retorna um proprietário em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ProprietarioGeomaisDTO> findById(@PathVariable Long id){
        // The conversion runs inside the Optional, so it is skipped when nothing is found; for id
        // 12 the exception message ends with o id '12'.
        ProprietarioGeomaisDTO proprietarioGeomaisDTO = proprietarioService.findById(id).map(ProprietarioGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Proprietário com o id '%d'.", id)));

        return ResponseEntity.ok(proprietarioGeomaisDTO);
    }
}
