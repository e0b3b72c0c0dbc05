/*
 * Adds DTO-shaped endpoints on top of the inherited CrudResource operations for MelhoriaEdital,
 * plus two cadastro endpoints handed to MelhoriaEditalService. Each /dto handler converts the path
 * or body, calls the matching inherited method (findAll, findOne, save or update), unwraps the
 * ResponseEntity body and maps the entity back to MelhoriaEditalDTO. Because the inherited call
 * runs first, whatever lookup or persistence rules it applies also cover these routes. A null body
 * from an inherited call becomes a NullPointerException through Objects.requireNonNull, not an
 * empty 200.
 */
package br.com.ralronex.tributos.resource.contribuicaomelhoria;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaEdital;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaEditalId;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaCadastroDTO;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaCadastroRequest;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaEditalDTO;
import br.com.ralronex.tributos.service.contribuicaomelhoria.MelhoriaEditalService;

import java.util.Objects;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/contribuicao-melhoria")
@RequiredArgsConstructor
public class MelhoriaEditalResource extends CrudResource<MelhoriaEdital, MelhoriaEditalId> {

    /**
     * Injected by the Lombok constructor for final fields, and used only by the two cadastro
     * endpoints at the end.
     */
    private final MelhoriaEditalService melhoriaEditalService;

    @GetMapping("/dto")
    public ResponseEntity<Page<MelhoriaEditalDTO>> findAllMelhoriaEditalDTO(@RequestParam(value = "search", required = false) final String search, final Pageable pageable) {
        // search is optional and arrives as null when the query parameter is absent. Spring Data
        // web support fills Pageable from the request's paging and sort parameters.
        Page<MelhoriaEdital> page = Objects.requireNonNull(findAll(search, pageable).getBody());
        // Page.map converts the content and keeps the page number, size and total. The list uses
        // fromWithoutLists, while the single-record endpoints below use from.
        return ResponseEntity.ok(page.map(MelhoriaEditalDTO::fromWithoutLists));
    }

    @GetMapping("/dto/{entidade}/{exercicio}/{numeroEdital}")
    public ResponseEntity<MelhoriaEditalDTO> findOneMelhoriaEditalDTO(@PathVariable("entidade") final Long entidade,
                                                            @PathVariable("exercicio") final Long exercicio,
                                                            @PathVariable("numeroEdital") final Long numeroEdital) {
        // The three path segments form the composite key in path order. A segment that is not a
        // number fails Long conversion before this method runs.
        var id = MelhoriaEditalId.from(entidade, exercicio, numeroEdital);
        MelhoriaEdital found = Objects.requireNonNull(findOne(id).getBody());
        return ResponseEntity.ok(MelhoriaEditalDTO.from(found));
    }

    @PostMapping("/dto")
    public ResponseEntity<MelhoriaEditalDTO> save(@RequestBody @Valid final MelhoriaEditalDTO dto, final Authentication authentication) {
        // dto.toEntity() yields a MelhoriaEdital, so this call resolves to the inherited save
        // overload that takes the entity, not to this DTO method. The body has already passed
        // @Valid.
        MelhoriaEdital saved = Objects.requireNonNull(save(dto.toEntity(), authentication).getBody());
        return ResponseEntity.ok(MelhoriaEditalDTO.from(saved));
    }

    @PutMapping("/dto/{entidade}/{exercicio}/{numeroEdital}")
    public ResponseEntity<MelhoriaEditalDTO> update(@RequestBody @Valid final MelhoriaEditalDTO dto, @PathVariable("entidade") final Long entidade,
                                          @PathVariable("exercicio") final Long exercicio,
                                          @PathVariable("numeroEdital") final Long numeroEdital, final Authentication authentication) {
        var id = MelhoriaEditalId.from(entidade, exercicio, numeroEdital);
        // The key built from the path is passed to the inherited update separately from the body's
        // entity. The saved entity is converted back with the full from mapping.
        MelhoriaEdital saved = Objects.requireNonNull(update(dto.toEntity(), id, authentication).getBody());
        return ResponseEntity.ok(MelhoriaEditalDTO.from(saved));
    }

    @PostMapping("/find-cadastros")
    public ResponseEntity<Page<MelhoriaCadastroDTO>> findCadastros(@RequestBody @Valid final MelhoriaCadastroRequest request, final Pageable pageable) {
        // The service's page is returned as is, and no inherited CrudResource method takes part in
        // this call.
        return ResponseEntity.ok(melhoriaEditalService.findCadastros(request, pageable));
    }
    
    @PostMapping("/save-cadastros")
    public ResponseEntity<Void> saveCadastros(@RequestBody @Valid final MelhoriaCadastroRequest request) {
        // Any result of saveCadastros is discarded, so the reply is an empty 200. An exception
        // from the service propagates instead.
        melhoriaEditalService.saveCadastros(request);
        return ResponseEntity.ok().build();
    }
}
