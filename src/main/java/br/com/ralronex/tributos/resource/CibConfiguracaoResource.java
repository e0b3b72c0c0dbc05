/*
 * Serves one configuration per entidade: GET /api/cib-configuracao/{entidade} reads it and POST
 * stores a DTO. Both hand the work to CibConfiguracaoService and return its result with status
 * 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.CibConfiguracaoDTO;
import br.com.ralronex.tributos.service.CibConfiguracaoService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cib-configuracao")
@RequiredArgsConstructor
public class CibConfiguracaoResource {

    private final CibConfiguracaoService cibConfiguracaoService;

    @GetMapping("/{entidade}")
    public ResponseEntity<CibConfiguracaoDTO> findOne(@PathVariable Long entidade) {
        // The path segment must parse as a Long, and the service's result becomes the body
        // unchanged.
        return ResponseEntity.ok(cibConfiguracaoService.findByEntidade(entidade));
    }

    @PostMapping
    public ResponseEntity<CibConfiguracaoDTO> save(@RequestBody CibConfiguracaoDTO cibConfiguracaoDTO) {
        // No id appears in the path, so the body DTO alone tells the service what to save; the DTO
        // the service returns is echoed back.
        return ResponseEntity.ok(cibConfiguracaoService.save(cibConfiguracaoDTO));
    }
}
