/*
 * Read-only endpoints under /api/elogeo/servico that list serviço records page by page and fetch
 * one by id. ServicoService is injected through the constructor. Its results are converted with
 * ServicoElogeoDTO::from before being returned with status 200.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.ServicoElogeoDTO;
import br.com.ralronex.tributos.service.ServicoService;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/servico")
public class ServicoElogeoResource {
    private final ServicoService servicoService;

    public ServicoElogeoResource(ServicoService servicoService) {
        this.servicoService = servicoService;
    }

    @Operation(summary = "Retorna uma lista de serviços")
    @GetMapping
    public ResponseEntity<Page<ServicoElogeoDTO>> findAll(Pageable page) {
        // The Pageable is bound from the page, size and sort query parameters. Page.map converts
        // each serviço while keeping the totals and page position.
        Page<ServicoElogeoDTO> servico = servicoService.findAll(page).map(ServicoElogeoDTO::from);
        return ResponseEntity.ok(servico);
    }

    @Operation(summary = "Retorna um serviço em específico")
    @GetMapping("/{id}")
    public ResponseEntity<ServicoElogeoDTO> findById(@PathVariable Long id) {
        // An empty Optional ends the request with an EloValidationException whose message embeds
        // the id through %d; id 3 produces "... com o id '3'.".
        ServicoElogeoDTO servicoElogeoDTO = servicoService.findById(id)
                .map(ServicoElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o serviço com o id '%d'.",id)));
        return ResponseEntity.ok(servicoElogeoDTO);
    }
}
