/*
 * Exposes construction-company records over REST at /api/construtora. It adds DTO-based endpoints
 * on top of the generic entity endpoints inherited from CrudResource. Reads go straight to
 * ConstrutoraService, which already returns DTOs. Writes convert the incoming DTO to an entity,
 * persist it through the inherited save or update, and build the response DTO from the stored
 * entity plus the professionals the service finds for it, so the response reflects what was saved
 * rather than what was sent.
 */
package br.com.ralronex.tributos.resource.projeto.construtora;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.projeto.construtora.Construtora;
import br.com.ralronex.tributos.dto.projeto.construtora.ConstrutoraDTO;
import br.com.ralronex.tributos.service.projeto.construtora.ConstrutoraService;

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
@RequestMapping("/api/construtora")
@RequiredArgsConstructor
public class ConstrutoraResource extends CrudResource<Construtora, Long> {

    private final ConstrutoraService construtoraService;

    /**
     * When the search parameter is absent it arrives as null and is passed to the service
     * unchanged. Paging and sorting come from the standard Pageable query parameters.
     */
    @GetMapping(path = "/dto")
    public ResponseEntity<Page<ConstrutoraDTO>> findByRsqlConstrutoraDTO(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(construtoraService.findByRsqlConstrutoraDTO(search, pageable));
    }

    @GetMapping(path = "/dto/{id}")
    public ResponseEntity<ConstrutoraDTO> findOneConstrutoraDTO(@PathVariable("id") Long id) {
        return ResponseEntity.ok(construtoraService.findOneConstrutoraDTO(id));
    }

    @PostMapping(path = "/dto")
    public ResponseEntity<ConstrutoraDTO> save(@RequestBody @Valid ConstrutoraDTO dto, Authentication authentication) {
        // The argument is a Construtora, so Java resolves this call to the inherited entity save
        // rather than back to this DTO overload. requireNonNull turns an empty response body into
        // a NullPointerException before any DTO is built.
        Construtora saved = Objects.requireNonNull(save(dto.toEntity(), authentication).getBody());
        return ResponseEntity.ok(ConstrutoraDTO.from(saved, construtoraService.findProfissionaisByConstrutora(saved)));
    }

    @PutMapping(path = "/dto/{id}")
    public ResponseEntity<ConstrutoraDTO> update(@RequestBody @Valid ConstrutoraDTO dto,
                                                 @PathVariable("id") Long id, Authentication authentication) {
        // Follows the same pattern as the DTO save: the inherited update receives the path id, and
        // the linked professionals are looked up again for the saved entity.
        Construtora saved = Objects.requireNonNull(update(dto.toEntity(), id, authentication).getBody());
        return ResponseEntity.ok(ConstrutoraDTO.from(saved, construtoraService.findProfissionaisByConstrutora(saved)));
    }

}
