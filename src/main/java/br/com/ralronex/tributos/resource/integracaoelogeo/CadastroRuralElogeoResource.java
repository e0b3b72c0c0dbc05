/*
 * Serves cadastro rural records under /api/elogeo/cadastro/rural in the same shape as the
 * imobiliário endpoints: paged listing with optional search, lookup and existence check by
 * cadastroGeral, create and update. Each method forwards to the injected CadastroRuralElogeo
 * service and returns its result unchanged, so not-found handling and persistence are decided
 * there.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroRuralPostElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.CadastroRuralElogeo;

import io.swagger.v3.oas.annotations.Operation;

import java.net.URI;

import javax.validation.Valid;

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
@RequestMapping("/api/elogeo/cadastro/rural")
public class CadastroRuralElogeoResource {
    /**
     * The field shares its name with its type. Inside this class the bare name CadastroRuralElogeo
     * refers to this field, so the calls below go to the injected instance rather than to static
     * members.
     */
    private final CadastroRuralElogeo CadastroRuralElogeo;

    public CadastroRuralElogeoResource(CadastroRuralElogeo CadastroRuralElogeo) {
        this.CadastroRuralElogeo = CadastroRuralElogeo;
    }

    @Operation(summary = "Retorna uma lista de todos os cadastros rurais")
    @GetMapping
    public ResponseEntity<Page<CadastroRuralElogeoDTO>> findAllDTO(Pageable page, @RequestParam(value = "search", defaultValue = "", required = false) String search) {
        return ResponseEntity.ok(CadastroRuralElogeo.findAllElogeoDTO(page, search));
    }

    @Operation(summary = "Retorna um cadastro Rural em específico")
    @GetMapping("/{cadastroGeral}")
    public ResponseEntity<CadastroRuralElogeoDTO> findByCadastroGeralElogeoDTO(@PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(CadastroRuralElogeo.findByCadastroGeralElogeoDTO(cadastroGeral));
    }

    @Operation(summary = "Retorna se um cadastro rural em específico existe")
    @GetMapping("/{cadastroGeral}/exists")
    public ResponseEntity<CadastroRuralExistsElogeoDTO> exists(@PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(CadastroRuralElogeo.exists(cadastroGeral));
    }

    @Operation(summary = "Altera um cadastro rural existente")
    @PutMapping("/{cadastroGeral}")
    public ResponseEntity<CadastroRuralElogeoDTO> update(@PathVariable Long cadastroGeral, @RequestBody @Valid CadastroRuralPostElogeoDTO cadastroRuralPostEloGeoDTO) {
        // PUT passes FALSE with the path identifier, and POST passes TRUE with null, both through
        // saveElogeoDTO. The body is validated first, so a failing body never reaches the service.
        return ResponseEntity.ok(CadastroRuralElogeo.saveElogeoDTO(cadastroRuralPostEloGeoDTO, Boolean.FALSE, cadastroGeral));
    }

    @Operation(summary = "Grava um novo cadastro rural")
    @PostMapping
    public ResponseEntity<CadastroRuralElogeoDTO> save(@RequestBody @Valid CadastroRuralPostElogeoDTO cadastroRuralPostEloGeoDTO) {
        // Returns 201 Created with an empty URI as Location and the service's saved DTO as the
        // body.
        return ResponseEntity.created(URI.create("")).body(CadastroRuralElogeo.saveElogeoDTO(cadastroRuralPostEloGeoDTO, Boolean.TRUE, null));
    }

}
