/*
 * Exposes the services that belong to one cadastro mobiliario, with the registration id carried in
 * every URL under /api/cadastro-mobiliario/{idCadastroMobiliario}/servicos. Each handler takes
 * path, query or body values, passes them to MobiliarioServicoService and wraps the result in a
 * ResponseEntity. Reads and writes both go through that service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.CadastroMobiliarioServicoDTO;
import br.com.ralronex.tributos.service.MobiliarioServicoService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Transactional
@RequestMapping("/api/cadastro-mobiliario/{idCadastroMobiliario}/servicos")
public class MobiliarioServicoResource {

    private final MobiliarioServicoService mobiliarioServicoService;

    public MobiliarioServicoResource(MobiliarioServicoService mobiliarioServicoService) {
        this.mobiliarioServicoService = mobiliarioServicoService;
    }

    /**
     * This handler is selected only when the exercicio query parameter is present, because of
     * params = "exercicio". A GET on the collection without it matches no handler in this class.
     */
    @GetMapping(params = "exercicio")
    public ResponseEntity<List<CadastroMobiliarioServicoDTO>> getByCadastroMobiliarioIdAndExercicio(
            @PathVariable Long idCadastroMobiliario,
            @RequestParam("exercicio") Long exercicio
    ) {
        return ResponseEntity.ok(mobiliarioServicoService.getByCadastroMobiliarioIdAndExercicio(idCadastroMobiliario, exercicio));
    }

    @PostMapping
    public ResponseEntity<CadastroMobiliarioServicoDTO> create(
            @PathVariable Long idCadastroMobiliario,
            @Valid @RequestBody CadastroMobiliarioServicoDTO cadastroMobiliarioServicoDTO
    ) {
        return ResponseEntity.ok(mobiliarioServicoService.save(idCadastroMobiliario, cadastroMobiliarioServicoDTO));
    }

    /**
     * The idCadastroMobiliarioServico path segment is used for routing only and is not bound to a
     * parameter. Only the registration id and the validated body reach the service.
     */
    @PutMapping("/{idCadastroMobiliarioServico}")
    public ResponseEntity<CadastroMobiliarioServicoDTO> update(
            @PathVariable Long idCadastroMobiliario,
            @Valid @RequestBody CadastroMobiliarioServicoDTO cadastroMobiliarioServicoDTO
    ) {
        return ResponseEntity.ok(mobiliarioServicoService.update(idCadastroMobiliario, cadastroMobiliarioServicoDTO));
    }

    /**
     * Deletes by the service row id alone, and the registration id in the path is not read.
     * Answers 204 with no body.
     */
    @DeleteMapping("/{idCadastroMobiliarioServico}")
    public ResponseEntity<Void> delete(
            @PathVariable Long idCadastroMobiliarioServico
    ) {
        mobiliarioServicoService.delete(idCadastroMobiliarioServico);
        return ResponseEntity.noContent().build();
    }

    /**
     * A POST with no body that asks the service to mark the given row as principal. Only the row
     * id is passed on, and the answer is an empty 200.
     */
    @PostMapping("/{idCadastroMobiliarioServico}/principal")
    public ResponseEntity<Void> tornarPrincipal(
            @PathVariable Long idCadastroMobiliarioServico
    ) {
        mobiliarioServicoService.tornarPrincipal(idCadastroMobiliarioServico);
        return ResponseEntity.ok().build();
    }

}
