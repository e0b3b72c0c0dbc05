/*
 * Read-only HTTP endpoints for modelo resposta records under api/elogeo/oxy/modelo/resposta. They
 * are served by OxyRespostaGeomaisService rather than the service behind
 * api/elogeo/modelo/resposta, although both return ModeloRespostaGeomaisDTO. A lookup by id here
 * also needs a FuncionalidadeCampo from the path, so a single resposta is addressed by the pair of
 * id and funcionalidade.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.integracaogeomais.ModeloRespostaGeomaisDTO;
import br.com.ralronex.tributos.service.integracaogeomais.OxyRespostaGeomaisService;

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
@RequestMapping("api/elogeo/oxy/modelo/resposta")
public class ModeloRespostaGeomaisOxyResource {
    private final OxyRespostaGeomaisService respostaGeomaisService;

    @ApiOperation("Retorna um lista de modeloresposta na base de dados do oxy")
    @GetMapping
    public ResponseEntity<Page<ModeloRespostaGeomaisDTO>> findAll(Pageable page){
        return ResponseEntity.ok(respostaGeomaisService.findAllResposta(page));
    }

    @ApiOperation("Retorna um modeloresposta em específico na base de dados do oxy")
    @GetMapping("/{id}/funcionalidade/{funcionalidade}")
    public ResponseEntity<ModeloRespostaGeomaisDTO> findById(@PathVariable(name = "id") Long id,
                                                             @PathVariable(name = "funcionalidade") FuncionalidadeCampo funcionalidade){
        // Spring converts both path segments before the call, so a funcionalidade segment it
        // cannot turn into FuncionalidadeCampo fails the request without reaching the service.
        return ResponseEntity.ok(respostaGeomaisService.findRespostaById(id, funcionalidade));
    }
}
