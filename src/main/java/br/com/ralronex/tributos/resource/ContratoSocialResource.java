/*
 * Exposes create, read, update and delete of social contracts over HTTP, each handler delegating
 * straight to ContratoSocialService. Reads convert the service's result into a DTO here, while
 * save and update get back a DTO already built by the service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ContratoSocialDTO;
import br.com.ralronex.tributos.service.ContratoSocialService;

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
@RequestMapping("/api/contrato-social")
public class ContratoSocialResource {

    private final ContratoSocialService contratoSocialService;

    public ContratoSocialResource(ContratoSocialService contratoSocialService) {
        this.contratoSocialService = contratoSocialService;
    }

    @GetMapping("/{id}")
    public ResponseEntity<ContratoSocialDTO> findById(@PathVariable Long id) {
        // The service's result is converted with ContratoSocialDTO.from before being sent with
        // status 200.
        return ResponseEntity.ok(
                ContratoSocialDTO.from(contratoSocialService.findById(id))
        );
    }

    @PostMapping
    public ResponseEntity<ContratoSocialDTO> save(@RequestBody ContratoSocialDTO contratoSocialDTO) {
        return ResponseEntity.ok(contratoSocialService.save(contratoSocialDTO));
    }

    /**
     * The path carries no id, so only the body reaches the service and whatever identifies the
     * record must travel inside it.
     */
    @PutMapping
    public ResponseEntity<ContratoSocialDTO> update(@RequestBody ContratoSocialDTO contratoSocialDTO) {
        return ResponseEntity.ok(contratoSocialService.update(contratoSocialDTO));
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        contratoSocialService.delete(id);
        // Answers 204 with no body once the service returns; an exception from delete skips this
        // line.
        return ResponseEntity.noContent().build();
    }
}
