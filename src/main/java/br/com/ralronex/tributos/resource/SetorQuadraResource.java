/*
 * Adds to the inherited CrudResource endpoints for SetorQuadra a lookup of a single quadra by its
 * distrito, setor and quadra codes, all passed as strings. The lookup goes to SetorQuadraService,
 * which is injected separately from the base class's service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.service.SetorQuadraService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/quadras")
public class SetorQuadraResource extends CrudResource<SetorQuadra, Long> {

    private final SetorQuadraService setorQuadraService;

    public SetorQuadraResource(SetorQuadraService setorQuadraService) {
        this.setorQuadraService = setorQuadraService;
    }

    /**
     * The params condition makes Spring choose this handler only when all three query parameters
     * are present. A GET on /api/quadras lacking any of them goes to the other mappings.
     */
    @GetMapping(params = {"distrito", "setor", "quadra"})
    public ResponseEntity<SetorQuadra> findOne(
            @RequestParam("distrito") @Valid String distrito,
            @RequestParam("setor") @Valid String setor,
            @RequestParam("quadra") @Valid String quadra) {
        // The codes go to the service in the order distrito, setor, quadra, and its result is
        // returned with status 200 as it comes back.
        return ResponseEntity.ok(setorQuadraService.findBySetorDistritoDistritoAndSetorSetorAndQuadra(distrito, setor, quadra));
    }

}
