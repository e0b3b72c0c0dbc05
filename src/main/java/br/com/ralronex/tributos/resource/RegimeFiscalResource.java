/*
 * Exposes RegimeFiscal under /api/regime-fiscal. Reads come from the inherited ReadOnlyResource,
 * while create, edit and delete are added here. These three work on RegimeFiscalDTO through
 * RegimeFiscalService, with each handler annotated @Transactional.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;
import br.com.ralronex.tributos.dto.RegimeFiscalDTO;
import br.com.ralronex.tributos.service.RegimeFiscalService;

import java.net.URI;

import javax.transaction.Transactional;
import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/regime-fiscal")
public class RegimeFiscalResource extends ReadOnlyResource<RegimeFiscal, Long> {

    private final RegimeFiscalService regimeFiscalService;

    public RegimeFiscalResource(RegimeFiscalService regimeFiscalService) {
        this.regimeFiscalService = regimeFiscalService;
    }

    @Transactional
    @PostMapping
    public ResponseEntity<RegimeFiscalDTO> save(@RequestBody @Valid RegimeFiscalDTO regimeFiscalDTO) {
        // Answers 201 Created with an empty Location URI and the DTO returned by the service as
        // the body.
        return ResponseEntity.created(URI.create(""))
                .body(regimeFiscalService.save(regimeFiscalDTO));
    }

    @Transactional
    @PutMapping("/{id}")
    public ResponseEntity<RegimeFiscalDTO> edit(@PathVariable Long id, @RequestBody @Valid RegimeFiscalDTO regimeFiscalDTO) {
        // The path id and the validated body are passed separately to the service's edit, and its
        // DTO result is returned with status 200.
        return ResponseEntity.ok(regimeFiscalService.edit(id, regimeFiscalDTO));
    }

    @Transactional
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable("id") Long id) {
        // Returns 204 with no body once the service's delete completes. Any exception it throws
        // propagates out of the handler.
        regimeFiscalService.delete(id);
        return ResponseEntity.noContent().build();
    }
}
