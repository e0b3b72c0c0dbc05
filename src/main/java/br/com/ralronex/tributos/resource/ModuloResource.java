/*
 * Lists the names of active modules: it asks ModuloService for the active ModuloDTOs and keeps
 * only each one's modulo string.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ModuloDTO;
import br.com.ralronex.tributos.service.ModuloService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/modulos")
public class ModuloResource {

    private final ModuloService moduloService;

    public ModuloResource(ModuloService moduloService) {
        this.moduloService = moduloService;
    }

    /**
     * Returns the getModulo strings in the order the service gives them. For example, two DTOs
     * become a two-element JSON array of names, and an empty service list gives [].
     */
    @GetMapping("/ativos")
    public ResponseEntity<List<String>> findAllAtivos() {
        return ResponseEntity.ok(moduloService.findAllAtivos().stream()
                .map(ModuloDTO::getModulo)
                .collect(Collectors.toList()));
    }

}
