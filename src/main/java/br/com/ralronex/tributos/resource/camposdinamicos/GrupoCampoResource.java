/*
 * Extends the generic CRUD endpoints for GrupoCampo with two lookups keyed by a
 * FuncionalidadeCampo. One returns empty answer structures grouped by field group, taken from
 * RespostaService. The other returns field definitions for validation, taken from
 * GrupoCampoService. Each service serves exactly one of the two endpoints, and no state is shared
 * between them.
 */
package br.com.ralronex.tributos.resource.camposdinamicos;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.dto.camposdinamicos.CampoValidacaoDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.service.camposdinamicos.GrupoCampoService;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/grupo-campo")
public class GrupoCampoResource extends CrudResource<GrupoCampo, Long> {

    /**
     * Constructor injection into final fields keeps both services fixed for the life of the
     * controller.
     */
    private final GrupoCampoService grupoCampoService;
    private final RespostaService respostaService;

    public GrupoCampoResource(GrupoCampoService grupoCampoService, RespostaService respostaService) {
        this.grupoCampoService = grupoCampoService;
        this.respostaService = respostaService;
    }

    /**
     * Retorna as respostas vazias agrupadas por grupo para uma funcionalidade
     */
    @GetMapping("/respostas-agrupadas")
    public ResponseEntity<List<GrupoRespostasDTO>> getRespostasAgrupadas(
            @RequestParam("funcionalidade") FuncionalidadeCampo funcionalidadeCampo) {
        // Funcionalidade is required and is bound to FuncionalidadeCampo by Spring before the
        // call, so a missing parameter ends the request before the service runs.
        return ResponseEntity.ok(respostaService.getRespostasAgrupadasVazias(funcionalidadeCampo));
    }

    /**
     * Retorna os campos para validação de uma funcionalidade
     */
    @GetMapping("/campos-validacao")
    public ResponseEntity<List<CampoValidacaoDTO>> getCamposParaValidacao(
            @RequestParam("funcionalidade") FuncionalidadeCampo funcionalidadeCampo) {
        // Uses the same parameter binding as above; the list comes straight from GrupoCampoService
        // with 200, even when empty.
        return ResponseEntity.ok(grupoCampoService.getCamposParaValidacao(funcionalidadeCampo));
    }
}
