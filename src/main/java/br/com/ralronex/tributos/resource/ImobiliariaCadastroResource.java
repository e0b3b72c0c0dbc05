/*
 * Combines the inherited read-only endpoints for ImobiliariaCadastro with its own search, create,
 * edit and delete operations, each delegated to ImobiliariaCadastroService. The search takes an
 * RSQL string and returns a page of DTOs. The write methods take and return ImobiliariaCadastroDTO
 * and run inside a Spring transaction opened at the controller method.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.ImobiliariaCadastro;
import br.com.ralronex.tributos.dto.ImobiliariaCadastroDTO;
import br.com.ralronex.tributos.service.ImobiliariaCadastroService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/imobiliarias-cadastro")
public class ImobiliariaCadastroResource extends ReadOnlyResource<ImobiliariaCadastro, Long> {

    private final ImobiliariaCadastroService imobiliariaCadastroService;

    public ImobiliariaCadastroResource(
            ImobiliariaCadastroService imobiliariaCadastroService) {
        this.imobiliariaCadastroService = imobiliariaCadastroService;
    }

    @GetMapping("/search")
    public ResponseEntity<Page<ImobiliariaCadastroDTO>> searchCadastroByImobiliaria(String search,
                                                                      Pageable pageable) {
        return ResponseEntity.ok(imobiliariaCadastroService.findByRsql(search, pageable).map(ImobiliariaCadastroDTO::of));
    }

    @Transactional
    @PostMapping
    public ResponseEntity<ImobiliariaCadastroDTO> adicionar(@RequestBody ImobiliariaCadastroDTO imobiliariaCadastroDTO) {
        return ResponseEntity.ok(imobiliariaCadastroService.save(imobiliariaCadastroDTO));
    }

    /**
     * Editing takes its id from the path and the new data from the JSON body, both inside the same
     * kind of transaction as the create.
     */
    @Transactional
    @PutMapping("/{id}")
    public ResponseEntity<ImobiliariaCadastroDTO> editar(@PathVariable("id") Long id, @RequestBody ImobiliariaCadastroDTO imobiliariaCadastroDTO) {
        return ResponseEntity.ok(imobiliariaCadastroService.edit(id, imobiliariaCadastroDTO));
    }

    @Transactional
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deletar(@PathVariable("id") Long id) {
        imobiliariaCadastroService.delete(id);
        return ResponseEntity.ok().build();
    }

}
