/*
 * Exposes endpoints under /api/aviso-cadastro that return AvisoCadastro entities straight from
 * AvisoCadastroService, including lookups by TipoCadastro. verificaAviso is the only endpoint that
 * inspects the service result: it maps a null result to 404.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.AvisoCadastro;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.AvisoCadastroDTO;
import br.com.ralronex.tributos.dto.TextoAvisoCadastroDTO;
import br.com.ralronex.tributos.service.AvisoCadastroService;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/aviso-cadastro")
public class AvisoCadastroResource {
    /**
     * Injected through the constructor; every endpoint delegates to it.
     */
    private final AvisoCadastroService service;

    public AvisoCadastroResource(AvisoCadastroService service) {
        this.service = service;
    }

    @PostMapping
    public ResponseEntity<AvisoCadastro> create(@RequestBody AvisoCadastroDTO dto) {
        // Creation answers 200 OK with the created entity, not 201 with a Location header.
        AvisoCadastro avisoCadastro = service.create(dto);
        return ResponseEntity.ok(avisoCadastro);
    }

    @GetMapping
    public ResponseEntity<Page<AvisoCadastro>> findAll(
            @RequestParam(value = "search", required = false) String search, Pageable pageable
    ) {

        // search is optional and reaches the service as null when it is absent.
        var avisosCadastro = service.findAll(search, pageable);
        return ResponseEntity.ok(avisosCadastro);
    }

    @GetMapping("/{id}")
    public ResponseEntity<AvisoCadastro> findById(@PathVariable Long id) {
        // The lookup goes through buscaPorId, so the service decides how an unknown id is
        // reported; no Optional is handled here.
        AvisoCadastro avisoCadastro = service.buscaPorId(id);
        return ResponseEntity.ok(avisoCadastro);
    }

    @PutMapping("/{id}")
    public ResponseEntity<AvisoCadastro> update(@PathVariable Long id, @RequestBody AvisoCadastroDTO dto) {
        AvisoCadastro avisoCadastro = service.update(id, dto);
        return ResponseEntity.ok(avisoCadastro);
    }

    @PutMapping("/status/{id}")
    public ResponseEntity<AvisoCadastro> statusChange(@PathVariable Long id) {
        // This endpoint takes no body: only the id is sent, the service decides the new status,
        // and the updated entity is returned.
        AvisoCadastro avisoCadastro = service.statusChange(id);
        return ResponseEntity.ok(avisoCadastro);
    }

    @GetMapping("/tipo-cadastro/{tipoCadastro}")
    public ResponseEntity<List<AvisoCadastro>> findByTipoCadastro(@PathVariable TipoCadastro tipoCadastro) {
        // Spring converts the path segment to TipoCadastro before the call, and the whole list is
        // returned without paging.
        List<AvisoCadastro> avisos = service.findByTipoCadastroLista(tipoCadastro);
        return ResponseEntity.ok(avisos);
    }

    @GetMapping("/consulta/tipo/{tipoCadastro}/id/{id}")
    public ResponseEntity<TextoAvisoCadastroDTO> verificaAviso(@PathVariable TipoCadastro tipoCadastro, @PathVariable Long id) {
        TextoAvisoCadastroDTO textoAvisoCadastroDTO = service.verificaAviso(tipoCadastro, id);
        // A null from verificaAviso is answered with 404 Not Found and no body, rather than 200
        // with an empty body.
        if (textoAvisoCadastroDTO == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(textoAvisoCadastroDTO);
    }
}
