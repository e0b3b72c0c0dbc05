/*
 * Reads and stores the integration configuration of one entity through BranefConfiguracaoService,
 * returning the service's DTO as a 200 body on both paths.
 */
package br.com.ralronex.tributos.resource.integracoes.disponibilizados.branef;

import br.com.ralronex.tributos.dto.integracaobranef.BranefConfiguracaoDTO;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao.BranefConfiguracaoService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/branef-configuracao")
@RequiredArgsConstructor
public class BranefConfiguracaoResource {

    private final BranefConfiguracaoService branefConfiguracaoService;

    /**
     * entidade is taken from the URL path and must parse as a Long, otherwise Spring rejects the
     * request before the service is called.
     */
    @GetMapping("/{entidade}")
    public ResponseEntity<BranefConfiguracaoDTO> findOne(@PathVariable Long entidade) {
        return ResponseEntity.ok(branefConfiguracaoService.findByEntidade(entidade));
    }

    /**
     * No bean validation runs on this body; the DTO is handed to the service as received, and the
     * object the service returns becomes the response body.
     */
    @PostMapping
    public ResponseEntity<BranefConfiguracaoDTO> save(@RequestBody BranefConfiguracaoDTO branefConfiguracaoDTO) {
        return ResponseEntity.ok(branefConfiguracaoService.save(branefConfiguracaoDTO));
    }

}
