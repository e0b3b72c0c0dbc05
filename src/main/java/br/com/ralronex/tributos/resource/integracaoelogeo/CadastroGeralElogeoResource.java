/*
 * Serves imobiliário cadastro records under /api/elogeo/cadastro with five operations: a paged
 * listing with optional free-text search, lookup and existence check by cadastroGeral, creation
 * and update, and a field-based search. Every endpoint forwards to CadastroImobiliarioElogeo and
 * wraps its result without further conversion, so DTO building, not-found handling and persistence
 * all happen in that service. Create and update share saveElogeoDTO and differ only in the flag
 * and identifier they pass.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoSearchDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralPostElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.CadastroImobiliarioElogeo;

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
@RequestMapping("/api/elogeo/cadastro")
public class CadastroGeralElogeoResource {

    private final CadastroImobiliarioElogeo cadastroImobiliarioElogeo;

    public CadastroGeralElogeoResource(CadastroImobiliarioElogeo cadastroImobiliarioElogeo) {
        this.cadastroImobiliarioElogeo = cadastroImobiliarioElogeo;
    }

    @Operation(summary = "Retorna uma lista de todos os cadastros imobiliários")
    @GetMapping
    public ResponseEntity<Page<CadastroGeralElogeoDTO>> findAllDTO(Pageable page, @RequestParam(value = "search", defaultValue = "", required = false) String search) {
        return ResponseEntity.ok(cadastroImobiliarioElogeo.findAllElogeoDTO(page, search));
    }

    @Operation(summary = "Retorna um cadastro imobiliário em específico")
    @GetMapping("/imobiliario/{cadastroGeral}")
    public ResponseEntity<CadastroGeralElogeoDTO> findByCadastroGeralElogeoDTO(@PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(cadastroImobiliarioElogeo.findByCadastroGeralElogeoDTO(cadastroGeral));
    }

    @Operation(summary = "Altera um cadastro imobiliário existente")
    @PutMapping("/{cadastroGeral}")
    public ResponseEntity<CadastroGeralElogeoDTO> update(@PathVariable Long cadastroGeral, @RequestBody @Valid CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO) {
        // PUT passes FALSE together with the path identifier, while POST below passes TRUE with
        // null. The body has already passed Bean Validation, so invalid input never reaches the
        // service.
        return ResponseEntity.ok(cadastroImobiliarioElogeo.saveElogeoDTO(cadastroGeralPostElogeoDTO, Boolean.FALSE, cadastroGeral));
    }


    @Operation(summary = "Grava um novo cadastro imobiliário")
    @PostMapping
    public ResponseEntity<CadastroGeralElogeoDTO> save(@RequestBody @Valid CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO) {
        // Responds 201 Created with an empty URI as the Location value and the DTO returned by the
        // service as the body. It calls saveElogeoDTO with TRUE and a null identifier instead of a
        // path value.
        return ResponseEntity.created(URI.create("")).body(cadastroImobiliarioElogeo.saveElogeoDTO(cadastroGeralPostElogeoDTO, Boolean.TRUE, null));
    }

    @Operation(summary = "Retorna se um cadastro imobiliário em específico existe")
    @GetMapping("/imobiliario/{cadastroGeral}/exists")
    public ResponseEntity<CadastroGeralExistsElogeoDTO> exists(@PathVariable Long cadastroGeral) {
        // Delegates directly; the service builds the existence DTO for the given cadastroGeral.
        return ResponseEntity.ok(cadastroImobiliarioElogeo.exists(cadastroGeral));
    }

    @Operation(summary = "Faz uma pesquisa específica pelos campos distrito, setor, quadra, lote, unidade, data de inclusão e data de alteração")
    @GetMapping("/imobiliario/pesquisa")
    public ResponseEntity<Page<CadastroGeralElogeoDTO>> findByRSQL(@Valid CadastroGeralElogeoSearchDTO request, Pageable pageable) {
        // The search DTO is bound from query parameters and validated first. toRsqlSearch then
        // converts it into the RSQL search the service expects, which is passed along with the
        // paging.
        return ResponseEntity.ok(cadastroImobiliarioElogeo.findByRSQL(request.toRsqlSearch(), pageable));
    }

}
