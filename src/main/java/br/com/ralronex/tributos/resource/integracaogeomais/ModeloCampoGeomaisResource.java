/*
 * Read-only HTTP endpoints for modelo campo records under /api/elogeo/modelo/campo, each a single
 * call to CampoGeomaisService whose result is returned with status 200. Lombok's
 * @RequiredArgsConstructor builds the constructor for the final service field, and Spring uses it
 * for injection. The paged list, the lookup by id and the list of respostas for one campo all take
 * the id or paging straight from the request.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaogeomais.ModeloCampoGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.CampoGeomaisService;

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
@RequestMapping("/api/elogeo/modelo/campo")
public class ModeloCampoGeomaisResource {
    private final CampoGeomaisService campoGeomaisService;

    @ApiOperation("Retorna uma lista de modelocampo")
    @GetMapping
    public ResponseEntity<Page<ModeloCampoGeomaisDTO>> findAll(Pageable page){
        // Spring builds the Pageable from the page, size and sort query parameters, and the
        // service returns DTOs ready to send.
        return ResponseEntity.ok(campoGeomaisService.findAllCampo(page));
    }

    @ApiOperation("Retorna um modelocampo em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloCampoGeomaisDTO> findById(@PathVariable Long id){
        return ResponseEntity.ok(campoGeomaisService.findCampoById(id));
    }

    @ApiOperation("Retorna um lista das respostas de um determinado modelocampo")
    @GetMapping("/{id}/respostas")
    public ResponseEntity<List<ModeloRespostaGeomaisDTO>> findRespostaByIdCampo(@PathVariable Long id){
        return ResponseEntity.ok(campoGeomaisService.findRespostaByIdCampo(id));
    }
}
