/*
 * Serves Imobiliaria records through the inherited read-only endpoints, plus a paged search, a
 * summary by id, and create, edit and delete operations. All of these are passed straight to
 * ImobiliariaService, which already returns DTOs. Its write methods use
 * javax.transaction.Transactional rather than the Spring annotation used by the
 * ImobiliariaCadastro controller.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.dto.ImobiliariaDTO;
import br.com.ralronex.tributos.service.ImobiliariaService;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("/api/imobiliarias")
public class ImobiliariaResource extends ReadOnlyResource<Imobiliaria, Long> {

    private final ImobiliariaService imobiliariaService;

    public ImobiliariaResource(ImobiliariaService imobiliariaService) {
        this.imobiliariaService = imobiliariaService;
    }

    @GetMapping("/search")
    public ResponseEntity<Page<ImobiliariaDTO>> getImobiliarias(
            @RequestParam(required = false) String search,
            Pageable pageable) {
        return ResponseEntity.ok(imobiliariaService.getImobiliarias(search, pageable));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<ImobiliariaDTO> getResumo(@PathVariable Long id) {
        return ResponseEntity.ok(imobiliariaService.getResumo(id));
    }

    @Transactional
    @PostMapping
    public ResponseEntity<ImobiliariaDTO> save(@RequestBody ImobiliariaDTO imobiliariaDTO) {
        return ResponseEntity.ok(imobiliariaService.save(imobiliariaDTO));
    }

    @Transactional
    @PutMapping("/{id}")
    public ResponseEntity<ImobiliariaDTO> edit(@PathVariable("id") Long id, @RequestBody ImobiliariaDTO imobiliariaDTO) {
        return ResponseEntity.ok(imobiliariaService.edit(id, imobiliariaDTO));
    }

    @Transactional
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable("id") Long id) {
        imobiliariaService.delete(id);
        return ResponseEntity.ok().build();
    }
}
