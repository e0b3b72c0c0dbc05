/*
 * Adds to the inherited Loteamento CRUD endpoints under /api/loteamentos a lookup by district
 * code, sector code and loteamento number, answered directly from LoteamentoRepository.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.repository.LoteamentoRepository;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/api/loteamentos")
public class LoteamentoResource extends CrudResource<Loteamento, Long> {

    private final LoteamentoRepository loteamentoRepository;

    /**
     * The params condition makes this mapping match only when all three parameters are present,
     * e.g. ?distrito=01&setor=03&loteamento=7, so a plain GET to the base path does not land here.
     */
    @GetMapping(params = {"distrito", "setor", "loteamento"})
    public ResponseEntity<Loteamento> findOne(@RequestParam("distrito") String distrito,
            @RequestParam("setor") String setor,
            @RequestParam("loteamento") Long loteamento) {
        Loteamento loteamentoEntity = loteamentoRepository.findBySetorDistritoDistritoAndSetorSetorAndLoteamento(distrito, setor, loteamento);
        // When nothing matches, the result is null and the response is 200 with an empty body, not
        // 404.
        return ResponseEntity.ok(loteamentoEntity);
    }
}
