/*
 * Reads and saves the PgfnConfiguracao for an entidade and exercicio pair through
 * PgfnConfiguracaoService, returning the entity itself rather than a DTO as the response body.
 */
package br.com.ralronex.tributos.resource.supersimples.pgfn;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnConfiguracao;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnConfiguracaoDTO;
import br.com.ralronex.tributos.service.supersimples.pgfn.PgfnConfiguracaoService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/pgfn-configuracao")
public class PgfnConfiguracaoResource {

    private final PgfnConfiguracaoService pgfnConfiguracaoService;

    @GetMapping("/{entidade}/{exercicio}")
    public ResponseEntity<PgfnConfiguracao> findByEntidadeAndExercicio(@PathVariable(name = "entidade") Long entidade, @PathVariable(name = "exercicio") Long exercicio) {
        // Both path segments must parse as Long; the service result is wrapped as-is in a 200
        // response, so a null result would give an empty body.
        return ResponseEntity.ok(pgfnConfiguracaoService.findByEntidadeAndExercicio(entidade, exercicio));
    }

    @PostMapping
    public ResponseEntity<PgfnConfiguracao> save(@RequestBody @Valid PgfnConfiguracaoDTO pgfnConfiguracaoDTO) {
        // @Valid runs bean validation on the DTO before this body executes, so an invalid payload
        // never reaches save; the saved entity, not the incoming DTO, is sent back.
        return ResponseEntity.ok(pgfnConfiguracaoService.save(pgfnConfiguracaoDTO));
    }

}
