/*
 * Wraps the inherited CrudResource operations for MelhoriaImobiliario so that clients exchange
 * MelhoriaCadastroDTO instead of the entity. Every keyed route takes the same six path segments,
 * and they are assembled into a MelhoriaImobiliarioId in one fixed order before the inherited
 * findOne, update or remove is called. Reads and writes unwrap the inherited ResponseEntity body
 * and convert it with MelhoriaCadastroDTO.from, so the list and single views share one mapping.
 * Delete is exposed here on a path without the /dto prefix and answers with an empty body.
 */
package br.com.ralronex.tributos.resource.contribuicaomelhoria;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.MelhoriaImobiliario;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.MelhoriaImobiliarioId;
import br.com.ralronex.tributos.dto.contribuicaomelhoria.MelhoriaCadastroDTO;

import java.util.Objects;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/melhoria-imobiliario")
public class MelhoriaImobiliarioResource extends CrudResource<MelhoriaImobiliario, MelhoriaImobiliarioId> {

    @GetMapping("/dto")
    public ResponseEntity<Page<MelhoriaCadastroDTO>> findAllMelhoriaCadastroDTO(@RequestParam(value = "search", required = false) final String search, final Pageable pageable) {
        // search is null when the query parameter is omitted. It goes, with the Pageable, straight
        // to the inherited findAll, and a null response body there raises NullPointerException.
        Page<MelhoriaImobiliario> page = Objects.requireNonNull(findAll(search, pageable).getBody());
        // Unlike the edital list, entries are mapped with the same from used for single records.
        // Page.map keeps the paging metadata.
        return ResponseEntity.ok(page.map(MelhoriaCadastroDTO::from));
    }

    @GetMapping("/dto/{entidade}/{exercicio}/{numeroEdital}/{idCadastro}/{tipoCadastro}/{cadastroGeral}")
    public ResponseEntity<MelhoriaCadastroDTO> findOneMelhoriaCadastroDTO(@PathVariable("entidade") final Long entidade,
                                                                          @PathVariable("exercicio") final Long exercicio,
                                                                          @PathVariable("numeroEdital") final Long numeroEdital,
                                                                          @PathVariable("idCadastro") final Long idCadastro,
                                                                          @PathVariable("tipoCadastro") final Long tipoCadastro,
                                                                          @PathVariable("cadastroGeral") final Long cadastroGeral) {
        // Segments are passed to MelhoriaImobiliarioId.from in path order. For example,
        // /dto/1/7/3/4/5/6 gives entidade 1, exercicio 7, numeroEdital 3, idCadastro 4,
        // tipoCadastro 5 and cadastroGeral 6.
        var id = MelhoriaImobiliarioId.from(entidade, exercicio, numeroEdital, idCadastro, tipoCadastro, cadastroGeral);
        // A missing record is left to the inherited findOne to handle. Only a null body is caught
        // here, and it is raised as NullPointerException.
        MelhoriaImobiliario found = Objects.requireNonNull(findOne(id).getBody());
        return ResponseEntity.ok(MelhoriaCadastroDTO.from(found));
    }

    @PostMapping("/dto")
    public ResponseEntity<MelhoriaCadastroDTO> save(@RequestBody @Valid final MelhoriaCadastroDTO dto, final Authentication authentication) {
        // dto.toEntity() produces a MelhoriaImobiliario, so overload resolution picks the
        // inherited save that takes the entity, not this method. The DTO has already passed
        // @Valid.
        MelhoriaImobiliario saved = Objects.requireNonNull(save(dto.toEntity(), authentication).getBody());
        return ResponseEntity.ok(MelhoriaCadastroDTO.from(saved));
    }

    @PutMapping("/dto/{entidade}/{exercicio}/{numeroEdital}/{idCadastro}/{tipoCadastro}/{cadastroGeral}")
    public ResponseEntity<MelhoriaCadastroDTO> update(@RequestBody @Valid final MelhoriaCadastroDTO dto, @PathVariable("entidade") final Long entidade,
                                                      @PathVariable("exercicio") final Long exercicio,
                                                      @PathVariable("numeroEdital") final Long numeroEdital,
                                                      @PathVariable("idCadastro") final Long idCadastro,
                                                      @PathVariable("tipoCadastro") final Long tipoCadastro,
                                                      @PathVariable("cadastroGeral") final Long cadastroGeral, final Authentication authentication) {
        // The key is built exactly as in the lookup, so the same six segments address the same
        // record for read, update and delete.
        var id = MelhoriaImobiliarioId.from(entidade, exercicio, numeroEdital, idCadastro, tipoCadastro, cadastroGeral);
        // The path key and the body's entity reach the inherited update separately. The entity it
        // returns is converted back for the reply.
        MelhoriaImobiliario saved = Objects.requireNonNull(update(dto.toEntity(), id, authentication).getBody());
        return ResponseEntity.ok(MelhoriaCadastroDTO.from(saved));
    }

    @DeleteMapping("/{entidade}/{exercicio}/{numeroEdital}/{idCadastro}/{tipoCadastro}/{cadastroGeral}")
    public ResponseEntity<Void> remove(@PathVariable("entidade") final Long entidade,
                                       @PathVariable("exercicio") final Long exercicio,
                                       @PathVariable("numeroEdital") final Long numeroEdital,
                                       @PathVariable("idCadastro") final Long idCadastro,
                                       @PathVariable("tipoCadastro") final Long tipoCadastro,
                                       @PathVariable("cadastroGeral") final Long cadastroGeral,
                                       final Authentication authentication) {
        var id = MelhoriaImobiliarioId.from(entidade, exercicio, numeroEdital, idCadastro, tipoCadastro, cadastroGeral);
        // The ResponseEntity from the inherited remove is ignored. If it throws, the exception
        // propagates; otherwise the client gets an empty 200.
        remove(id, authentication);
        return ResponseEntity.ok().build();
    }
}
