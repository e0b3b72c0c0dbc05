/*
 * Exposes read and save endpoints for the Sanepar configuration of an entity in a given exercise,
 * passing each request straight to SaneparConfiguracaoService and returning the domain entity
 * itself rather than a DTO.
 */
package br.com.ralronex.tributos.resource.sanepar;

import br.com.ralronex.tributos.domain.sanepar.SaneparConfiguracao;
import br.com.ralronex.tributos.dto.sanepar.SaneparConfiguracaoDTO;
import br.com.ralronex.tributos.service.sanepar.SaneparConfiguracaoService;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/sanepar-configuracao")
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class SaneparConfiguracaoResource {

    private final SaneparConfiguracaoService saneparConfiguracaoService;

    @GetMapping("/{entidade}/{exercicio}")
    public ResponseEntity<SaneparConfiguracao> findByEntidadeAndExercicio(
            @PathVariable(name = "entidade") Long idEntidade,
            @PathVariable(name = "exercicio") Long idExercicio) {

        // Both ids come from the path. Whatever the service returns is sent as 200 OK, because
        // this handler has no not-found branch.
        SaneparConfiguracao saneparConfiguracao = saneparConfiguracaoService.findByEntidadeAndExercicio(idEntidade, idExercicio);
        return ResponseEntity.ok(saneparConfiguracao);
    }

    @PostMapping
    public ResponseEntity<SaneparConfiguracao> save(@RequestBody @Valid SaneparConfiguracaoDTO saneparConfiguracaoDTO) {
        // The body is bean-validated before the service runs, and the saved entity is returned.
        return ResponseEntity.ok(saneparConfiguracaoService.save(saneparConfiguracaoDTO));
    }

}
