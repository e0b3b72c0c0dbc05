/*
 * Read-only HTTP endpoints for modelo resposta records under api/elogeo/modelo/resposta, each a
 * direct call to AiseRespostaGeomaisService whose result is returned with status 200. The service
 * field is injected through the constructor that Lombok's @RequiredArgsConstructor generates.
 * Unlike the oxy variant, a single resposta is looked up by its id alone.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.AiseRespostaGeomaisService;

import io.swagger.annotations.ApiOperation;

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
@RequestMapping("api/elogeo/modelo/resposta")
public class ModeloRespostaGeomaisResource {
    private final AiseRespostaGeomaisService respostaGeomaisService;

    @ApiOperation("Retorna um lista de modeloresposta")
    @GetMapping
    public ResponseEntity<Page<ModeloRespostaGeomaisDTO>> findAll(Pageable page){
        // The Pageable comes from the page, size and sort query parameters and is handed to the
        // service unchanged.
        return ResponseEntity.ok(respostaGeomaisService.findAllResposta(page));
    }

    @ApiOperation("Retorna um modeloresposta em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ModeloRespostaGeomaisDTO> findById(@PathVariable Long id){
        return ResponseEntity.ok(respostaGeomaisService.findRespostaById(id));
    }
}
