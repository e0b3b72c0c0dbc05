/*
 * Publishes pessoa records to the elogeo integration under /api/elogeo/pessoa: a paged list, a
 * lookup by id and a filtered search. PessoaService works with its own type, so every handler
 * converts results to PessoaElogeoDTO through PessoaElogeoDTO::from before answering with status
 * 200. The service is the only field and is injected through the explicit constructor.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoelogeo.PessoaElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.PessoaElogeoSearchDTO;
import br.com.ralronex.tributos.service.PessoaService;

import io.swagger.v3.oas.annotations.Operation;

import javax.validation.Valid;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/pessoa")
public class PessoaElogeoResource {
    private final PessoaService pessoaService;

    public PessoaElogeoResource(PessoaService pessoaService) {
        this.pessoaService = pessoaService;
    }

    @Operation(summary = "Retorna uma lista de pessoas")
    @GetMapping
    public ResponseEntity<Page<PessoaElogeoDTO>> findAll(@ParameterObject Pageable page) {
        // Page.map converts each element while keeping the page number, size and total count, so
        // clients still page correctly over the converted list.
        Page<PessoaElogeoDTO> pessoas = pessoaService.findAll(page).map(PessoaElogeoDTO::from);
        return ResponseEntity.ok(pessoas);
    }

    @Operation(summary = "Retorna uma pessoa em específico")
    @GetMapping("/{id}")
    public ResponseEntity<PessoaElogeoDTO> findById(@PathVariable Long id) {
        // findById yields an Optional. When it is empty, an EloValidationException is thrown whose
        // message carries the requested id, formatted with %d; for id 15 the message ends with
        // "com o id '15'.".
        PessoaElogeoDTO pessoaElogeoDTO = pessoaService.findById(id)
                .map(PessoaElogeoDTO::from)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a Pessoa com o id '%d'.",id)));
        return ResponseEntity.ok(pessoaElogeoDTO);
    }

    @Operation(summary = "Faz uma pesquisa de pessoas pela data de inclusão e/ou data de alteração")
    @GetMapping("/pesquisa")
    public ResponseEntity<Page<PessoaElogeoDTO>> findByRSQL(@Valid PessoaElogeoSearchDTO request, Pageable pageable) {
        // The search DTO is filled from query parameters and validated by @Valid first.
        // toRsqlSearch then builds the RSQL filter, and the resulting page is mapped element by
        // element to PessoaElogeoDTO just like findAll.
        Page<PessoaElogeoDTO> pessoas = pessoaService.findByRsql(request.toRsqlSearch(), pageable).map(PessoaElogeoDTO::from);
        return ResponseEntity.ok(pessoas);
    }
}
