/*
 * Serves memória cadastro data over REST. Each handler hands its path, query or body values to the
 * one injected MemoriaCadastroService and wraps what comes back in a 200 response. Four GET
 * handlers read single records or pages, and one PUT saves an imobiliário cadastro DTO. No handler
 * keeps state between calls.
 */
package br.com.ralronex.tributos.resource.memoria;

import br.com.ralronex.tributos.dto.memoria.CadastroGeralMemoriaDTO;
import br.com.ralronex.tributos.dto.memoria.CadastroImobiliarioMemoriaDTO;
import br.com.ralronex.tributos.dto.memoria.MemoriaCadastroDTO;
import br.com.ralronex.tributos.service.memoria.MemoriaCadastroService;

import lombok.AllArgsConstructor;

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

@RequestMapping("/api/memoria-cadastros")
@RestController
@AllArgsConstructor
public class MemoriaCadastroResource {

    /**
     * Set through the Lombok-generated all-args constructor, which Spring uses for injection.
     */
    private final MemoriaCadastroService service;

    @GetMapping("/search")
    public ResponseEntity<Page<MemoriaCadastroDTO>> search(@RequestParam String search, Pageable pageable) {
        // Here search is required, so a request without it is rejected with 400 before the service
        // runs. page, size and sort are bound from the query into Pageable. Each entity of the
        // returned page is mapped with MemoriaCadastroDTO.from, and the page's totals are kept.
        return ResponseEntity.ok(service.findByRsql(search, pageable).map(MemoriaCadastroDTO::from));
    }

    @GetMapping("/{id}")
    public ResponseEntity<MemoriaCadastroDTO> findByIdDTO(@PathVariable Long id) {
        return ResponseEntity.ok(service.findByIdDTO(id));
    }


    @GetMapping("/{id}/cadastros")
    public ResponseEntity<Page<CadastroGeralMemoriaDTO>> searchCadastros(@PathVariable(name = "id") Long id,
                                                                         @RequestParam(name = "search", required = false) String search,
                                                                         Pageable pageable) {
        // Unlike /search, search is optional here, so null reaches the service when the query
        // omits it. The service already returns DTOs, so no mapping is done.
        Page<CadastroGeralMemoriaDTO> result = service.searchCadastros(id, search, pageable);
        return ResponseEntity.ok(result);
    }

    @GetMapping("by-cadastro/{idMemoria}/{tipoCadastro}/{cadastroGeral}")
    public ResponseEntity<MemoriaCadastroDTO> findByCadastroDTO(@PathVariable Long idMemoria,
                                                                @PathVariable Long tipoCadastro,
                                                                @PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(service.findByCadastroDTO(idMemoria, tipoCadastro, cadastroGeral));
    }

    @PutMapping("/imobiliario")
    public ResponseEntity<CadastroImobiliarioMemoriaDTO> update(@RequestBody CadastroImobiliarioMemoriaDTO dto) {
        return ResponseEntity.ok(service.saveCadastroImobiliarioDTO(dto));
    }
}
