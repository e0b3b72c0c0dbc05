/*
 * Serves Profissional entities, whose key is the composite ProfissionalId, under
 * /api/profissional. It adds routes that address a professional by a plain Long instead of that
 * key. The custom routes go through ProfissionalService, where findByIdPessoaId turns the Long
 * into the entity. The update route then uses that entity's composite id to call the inherited
 * CrudResource update.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalId;
import br.com.ralronex.tributos.dto.ProfissionalDTO;
import br.com.ralronex.tributos.service.ProfissionalService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/profissional")
@RequiredArgsConstructor
public class ProfissionalResource extends CrudResource<Profissional, ProfissionalId> {

    private final ProfissionalService profissionalService;

    /**
     * search and pageable are bound from query parameters without annotations. The Page of
     * ProfissionalDTO from the service is passed straight through with status 200.
     */
    @GetMapping(value = "/dto")
    public ResponseEntity<Page<ProfissionalDTO>> findAllWithDistinct(String search, Pageable pageable) {
        return ResponseEntity.ok().body(profissionalService.findAllWithDistinct(search, pageable));
    }

    @GetMapping(value = "/custom/{id}")
    public ResponseEntity<Profissional> findById(@PathVariable("id") Long id) {
        // The entity is looked up by the Long path value through findByIdPessoaId rather than by
        // composite key. Whatever comes back, including null, is returned with status 200.
        return ResponseEntity.ok().body(profissionalService.findByIdPessoaId(id));
    }

    @PutMapping(value = "/custom/{id}")
    public ResponseEntity<Profissional> update(@RequestBody @Valid final Profissional profissional, @PathVariable("id") Long id, Authentication authentication) {
        // resolves the composite id from the pessoa id before delegating to the generic update
        var profissionalId = profissionalService.findByIdPessoaId(id).getId();
        // Only the body of the inherited response is kept and rewrapped with status 200, so any
        // other status chosen by the parent update is replaced.
        return ResponseEntity.ok(super.update(profissional, profissionalId, authentication).getBody());
    }
}
