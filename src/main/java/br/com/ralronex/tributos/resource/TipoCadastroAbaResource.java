/*
 * Works on TipoCadastroAbaDTO objects rather than entities. It offers paged search, a single
 * lookup by id, the visible tabs of a cadastro type and an update. Every call is delegated to
 * TipoCadastroAbaService, and there is no base CRUD class, so these four routes are the whole API.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.TipoCadastroAbaDTO;
import br.com.ralronex.tributos.service.TipoCadastroAbaService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/tipos-cadastro-aba")
public class TipoCadastroAbaResource {

    /**
     * Final field filled by the constructor Lombok generates.
     */
    private final TipoCadastroAbaService service;

    /**
     * search may be absent. Pageable is built from the page, size and sort query parameters.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<TipoCadastroAbaDTO>> search(@RequestParam(required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(service.search(search, pageable));
    }

    /**
     * The pattern without a leading slash maps the same as "/{id}", so GET
     * /api/tipos-cadastro-aba/7 reaches here with id 7.
     */
    @GetMapping("{id}")
    public ResponseEntity<TipoCadastroAbaDTO> findDtoById(@PathVariable Long id) {
        return ResponseEntity.ok(service.findDtoById(id));
    }

    @GetMapping("/tipo-cadastro/{tipoCadastro}/visiveis")
    public ResponseEntity<List<TipoCadastroAbaDTO>> getVisiveisByTipoCadastro(@PathVariable Long tipoCadastro) {
        // Answers 200 with the service's list of tabs marked visible for the given cadastro type
        // id.
        return ResponseEntity.ok(service.getVisiveisByTipoCadastro(tipoCadastro));
    }

    @PutMapping("/{id}")
    public ResponseEntity<Void> updateAba(@PathVariable Long id, @RequestBody TipoCadastroAbaDTO dto) {
        service.updateAba(id, dto);
        // Answers 200 with an empty body once the update call returns.
        return ResponseEntity.ok().build();
    }
}
