/*
 * Extends the generic CRUD endpoints for EntidadeCorrecao, whose key is composite. It adds routes
 * that take the key as three path segments: idEntidade, exercicio and sequencia. Each of these
 * routes builds EntidadeCorrecaoId.of from the segments or hands them to EntidadeCorrecaoService.
 * Update joins the service with the inherited beforeUpdate hook. A separate route marks one record
 * as principal.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoId;
import br.com.ralronex.tributos.service.EntidadeCorrecaoService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/entidade-correcao")
public class EntidadeCorrecaoResource extends CrudResource<EntidadeCorrecao, EntidadeCorrecaoId> {
    /**
     * This service handles both the reads and the writes these added routes make.
     */
    private final EntidadeCorrecaoService entidadeCorrecaoService;

    public EntidadeCorrecaoResource(EntidadeCorrecaoService entidadeCorrecaoService) {
        this.entidadeCorrecaoService = entidadeCorrecaoService;
    }

    /**
     * For example, /pk/1/2024/3 looks up the key with entity 1, exercicio 2024 and sequence 3.
     */
    @GetMapping("/pk/{idEntidade}/{exercicio}/{sequencia}")
    public ResponseEntity<EntidadeCorrecao> getEntidadeCorrecaoById(@PathVariable Long idEntidade, @PathVariable Long exercicio, @PathVariable Long sequencia) {
        return ResponseEntity.ok(entidadeCorrecaoService.findOne(EntidadeCorrecaoId.of(idEntidade, exercicio, sequencia)));
    }

    /**
     * Returns the service's current exercicio as a bare Long.
     */
    @GetMapping("/exercicio-atual")
    public ResponseEntity<Long> getExercicioAtual() {
        return ResponseEntity.ok(entidadeCorrecaoService.getExercicioAtual());
    }

    /**
     * The key comes only from the path. Any id in the body is overwritten before saving.
     */
    @PutMapping("/pk/{idEntidade}/{exercicio}/{sequencia}")
    public ResponseEntity<EntidadeCorrecao> update(@PathVariable Long idEntidade, @PathVariable Long exercicio, @PathVariable Long sequencia, @RequestBody @Valid EntidadeCorrecao entity, Authentication authentication) {
        var id = EntidadeCorrecaoId.of(idEntidade, exercicio, sequencia);
        // A missing record gives a not-found error instead of being created by save.
        if(!entidadeCorrecaoService.getCrudRepository().existsById(id)) {
            throw RestException.notFound();
        }
        entity.setId(id);

        // The inherited hook runs after the id is set and before save, so it sees the final key.
        beforeUpdate(entity);

        return ResponseEntity.ok(entidadeCorrecaoService.save(entity, authentication));
    }

    /**
     * Answers 204 after the service deletes by the three key parts.
     */
    @DeleteMapping("/pk/{idEntidade}/{exercicio}/{sequencia}")
    public ResponseEntity<Void> deleteEntidadeCorrecao(@PathVariable Long idEntidade, @PathVariable Long exercicio, @PathVariable Long sequencia) {
        entidadeCorrecaoService.deleteEntidadeCorrecao(idEntidade, exercicio, sequencia);
        return ResponseEntity.noContent().build();
    }

    /**
     * Answers 204 and leaves the principal flag handling to the service.
     */
    @PutMapping("/principal/{idEntidade}/{exercicio}/{sequencia}")
    public ResponseEntity<Void> setPrincipal(@PathVariable Long idEntidade, @PathVariable Long exercicio, @PathVariable Long sequencia) {
        entidadeCorrecaoService.setPrincipal(idEntidade, exercicio, sequencia);
        return ResponseEntity.noContent().build();
    }
}
