/*
 * Exposes Condominio entities under /api/condominios through CrudResource with Long ids. It adds
 * one lookup by distrito, setor and condominio number, which queries the repository directly with
 * no service in between.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.repository.CondominioRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/condominios")
public class CondominioResource  extends CrudResource<Condominio, Long> {

    private final CondominioRepository condominioRepository;

    @Autowired
    public CondominioResource(CondominioRepository condominioRepository) {
        this.condominioRepository = condominioRepository;
    }

    /**
     * The params condition sends GET /api/condominios here only when all three query parameters
     * are present; requests missing any of them fall to other mappings.
     */
    @GetMapping(params = {"distrito", "setor", "condominio"})
    public ResponseEntity<Condominio> findOne(@RequestParam(value = "distrito") String distrito,
                                              @RequestParam(value = "setor") String setor,
                                              @RequestParam(value = "condominio") Long condominio) {
       Condominio condominioEntity = condominioRepository.findBySetorDistritoDistritoAndSetorSetorAndCondominio(distrito, setor, condominio);
        // The repository result is returned unchanged, so a missing match yields a 200 with an
        // empty body rather than a 404.
        return ResponseEntity.ok(condominioEntity);
    }

}
