/*
 * Read-only HTTP endpoints for modelo grupo records under /api/elogeo/modelo/grupo, each
 * forwarding to GrupoGeomaisService and returning its result with status 200. The constructor for
 * the final service field is generated by Lombok's @RequiredArgsConstructor.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloGrupoGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.GrupoGeomaisService;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/elogeo/modelo/grupo")
public class ModeloGrupoGeomaisResource {
    private final GrupoGeomaisService grupoGeomaisService;

    @ApiOperation("Retorna uma lista de grupos de modelos")
    @GetMapping
    public ResponseEntity<Page<ModeloGrupoGeomaisDTO>> findAll(Pageable page){
        // Spring fills the Pageable from the page, size and sort query parameters before the
        // service reads the grupos.
        return ResponseEntity.ok(grupoGeomaisService.findAllGrupo(page));
    }

    @ApiOperation("Retorna um modelogrupo em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloGrupoGeomaisDTO> findById(@PathVariable Long id){
        return ResponseEntity.ok(grupoGeomaisService.findGrupoById(id));
    }

    @ApiOperation("Retorna os campos de um modelogrupo")
    @GetMapping("/{id}/campos")
    public ResponseEntity<List<ModeloCampoGeomaisDTO>> findCamposByIdGrupo(@PathVariable Long id){
        // The id here names the grupo, but the answer is a plain list of its campos as
        // ModeloCampoGeomaisDTO rather than a page, so paging parameters are not read on this
        // route.
        return ResponseEntity.ok(grupoGeomaisService.findCamposByIdGrupo(id));
    }
}
