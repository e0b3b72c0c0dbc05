/*
 * REST endpoints for the legal representatives of a cadastro mobiliário, mounted under a path that
 * carries that record's id. Each handler passes its path values or body to
 * RepresentanteLegalService and wraps the result in a ResponseEntity. Only the listing reads
 * idCadastroMobiliario from the path. Create, update and delete work from the body or the
 * representative id alone.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.RepresentanteLegalDTO;
import br.com.ralronex.tributos.service.RepresentanteLegalService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cadastro-mobiliario/{idCadastroMobiliario}/representantes-legais")
public class RepresentanteLegalResource {

    /**
     * Injected through the constructor; it is the only collaborator and holds no per-request
     * state.
     */
    private final RepresentanteLegalService representanteLegalService;

    public RepresentanteLegalResource(RepresentanteLegalService representanteLegalService) {
        this.representanteLegalService = representanteLegalService;
    }

    @GetMapping
    public ResponseEntity<List<RepresentanteLegalDTO>> findAll(@PathVariable Long idCadastroMobiliario) {
        // Answers 200 with whatever list the service returns for the record id taken from the URL.
        return ResponseEntity.ok(representanteLegalService.getByCadastroMobiliarioId(idCadastroMobiliario));
    }

    @PostMapping
    public ResponseEntity<RepresentanteLegalDTO> create(@Valid @RequestBody RepresentanteLegalDTO representanteLegalDTO) {
        // @Valid runs bean validation on the body before this line, so a body that breaks its
        // constraints is rejected by Spring and never reaches save.
        return ResponseEntity.ok(this.representanteLegalService.save(representanteLegalDTO));
    }

    @PutMapping("/{idRepresentanteLegal}")
    public ResponseEntity<RepresentanteLegalDTO> update(@PathVariable Long idRepresentanteLegal,
            @Valid @RequestBody RepresentanteLegalDTO representanteLegalDTO) {
        // The id from the URL and the body are passed separately, and the service decides which
        // representative the body is applied to.
        return ResponseEntity.ok(this.representanteLegalService.update(idRepresentanteLegal, representanteLegalDTO));
    }

    @DeleteMapping("/{idRepresentanteLegal}")
    public ResponseEntity<Void> delete(@PathVariable Long idRepresentanteLegal) {
        this.representanteLegalService.delete(idRepresentanteLegal);
        // Answers 204 No Content with an empty body once the service call returns without
        // throwing.
        return ResponseEntity.noContent().build();
    }

}
