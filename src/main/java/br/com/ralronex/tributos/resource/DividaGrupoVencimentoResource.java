/*
 * CRUD endpoints for a debt's due-date groups. Listing and creation are scoped by the debt id in
 * the path. Update takes the whole entity from the body. Delete rebuilds the four-part composite
 * key from path segments. Every call goes directly to DividaGrupoVencimentoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.domain.DividaGrupoVencimentoId;
import br.com.ralronex.tributos.service.DividaGrupoVencimentoService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/grupo-vencimento")
public class DividaGrupoVencimentoResource {

    private final DividaGrupoVencimentoService dividaGrupoVencimentoService;

    public DividaGrupoVencimentoResource(DividaGrupoVencimentoService dividaGrupoVencimentoService) {
        this.dividaGrupoVencimentoService = dividaGrupoVencimentoService;
    }

    @GetMapping(path = "/por-divida/{idDivida}")
    public ResponseEntity<List<DividaGrupoVencimento>> findGruposVencimento(@PathVariable Long idDivida) {
        return ResponseEntity.ok(dividaGrupoVencimentoService.findByDividaId(idDivida));
    }

    @PostMapping(path = "/{idDivida}")
    public ResponseEntity<DividaGrupoVencimento> save(@PathVariable Long idDivida, @RequestBody @Valid DividaGrupoVencimento dividaGrupoVencimento) {
        return ResponseEntity.ok(dividaGrupoVencimentoService.save(idDivida, dividaGrupoVencimento));
    }

    /**
     * The path carries no id, so the record updated is whichever one the key inside the body
     * identifies.
     */
    @PutMapping(path = "/update")
    public ResponseEntity<DividaGrupoVencimento> update(@RequestBody @Valid DividaGrupoVencimento dividaGrupoVencimento) {
        return ResponseEntity.ok(dividaGrupoVencimentoService.update(dividaGrupoVencimento));
    }

    /**
     * The four path segments map by name onto the key fields. A request to /1/2/3/4 deletes
     * entidade 1, exercicio 2, divida 3, grupoVencimento 4.
     */
    @DeleteMapping("/{entidade}/{exercicio}/{divida}/{grupoVencimento}")
    public ResponseEntity<Void> delete(@PathVariable Long entidade, @PathVariable Long exercicio,
                                       @PathVariable Long divida, @PathVariable Long grupoVencimento) {

        DividaGrupoVencimentoId id = DividaGrupoVencimentoId.builder()
                .entidade(entidade)
                .exercicio(exercicio)
                .divida(divida)
                .grupoVencimento(grupoVencimento)
                .build();

        dividaGrupoVencimentoService.delete(id);
        // 200 OK with an empty body, not 204.
        return ResponseEntity.ok().build();
    }
}
