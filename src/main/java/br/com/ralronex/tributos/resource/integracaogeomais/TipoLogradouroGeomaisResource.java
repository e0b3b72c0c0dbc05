/*
 * Serves tipos de logradouro under /api/elogeo/tipo-logradouro through
 * TipoLogradouroGeomaisService, converting each record with TipoLogradouroGeomaisDTO::from before
 * it leaves the controller. The paged list keeps its paging metadata. A lookup by id that finds
 * nothing throws EloValidationException with the requested id in its message.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaogeomais.TipoLogradouroGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.TipoLogradouroGeomaisService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/tipo-logradouro")
public class TipoLogradouroGeomaisResource {
    private final TipoLogradouroGeomaisService tipoLogradouroGeomaisService;

    public TipoLogradouroGeomaisResource(TipoLogradouroGeomaisService tipoLogradouroGeomaisService){
        this.tipoLogradouroGeomaisService = tipoLogradouroGeomaisService;
    }

    @ApiOperation("Retorna uma lista de tipos de logradouro")
    @GetMapping
    public ResponseEntity<Page<TipoLogradouroGeomaisDTO>> findAll(Pageable page) {
        // Page.map converts the content and keeps the total count, page number and size of the
        // service's page.
        Page<TipoLogradouroGeomaisDTO> tipos = tipoLogradouroGeomaisService.findAll(page).map(TipoLogradouroGeomaisDTO::from);
        return ResponseEntity.ok(tipos);
    }

    @ApiOperation("Retorna um tipo de logradouro em específico")
    @GetMapping("/{id}")
    public ResponseEntity<TipoLogradouroGeomaisDTO> findById(@PathVariable Long id) {
        // When the Optional is empty, no conversion happens and the exception is thrown; with id 9
        // the message ends in o id '9'.
        TipoLogradouroGeomaisDTO tipoLogradouroDTO = tipoLogradouroGeomaisService.findById(id).map(TipoLogradouroGeomaisDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o Tipo Logradouro com o id '%d'.", id)));

        return ResponseEntity.ok(tipoLogradouroDTO);
    }
}
