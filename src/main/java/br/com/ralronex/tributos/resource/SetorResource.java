/*
 * Adds to the inherited CrudResource endpoints for Setor a single-record lookup by distrito code
 * and setor code, delegated to SetorService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.service.SetorService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/setores")
public class SetorResource extends CrudResource<Setor, Long> {

    private final SetorService setorService;

    public SetorResource(SetorService setorService) {
        this.setorService = setorService;
    }

    /**
     * This mapping is selected only when both distrito and setor are in the query string. Any
     * other GET on /api/setores falls through to the other mappings.
     */
    @GetMapping(params = {"distrito", "setor"})
    public ResponseEntity<Setor> findOne(
            @RequestParam("distrito") String distrito,
            @RequestParam("setor") String setor) {
        // Answers 200 with the service's result for that pair of codes.
        return ResponseEntity.ok(setorService.findByDistritoDistritoAndSetor(distrito, setor));
    }

}
