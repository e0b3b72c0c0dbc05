/*
 * Adds three endpoints to the inherited QuadraLograd CRUD, all keyed by a String quadrícula id and
 * a Long setor quadra id. One lists the records for a pair, one pages distinct setor quadras with
 * an optional RSQL-style search, and one changes the identificador for a pair. Every handler only
 * forwards its arguments to QuadraLogradService and wraps the outcome in a 200 response.
 */
package br.com.ralronex.tributos.resource.guiaamarela;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.guiaamarela.QuadraLograd;
import br.com.ralronex.tributos.dto.QuadraLogradDistinctDTO;
import br.com.ralronex.tributos.service.guiaamarela.QuadraLogradService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/guia-amarela/logradouros-quadra")
public class QuadraLogradResource extends CrudResource<QuadraLograd, Long> {

    private final QuadraLogradService quadraLogradService;

    /**
     * The quadrícula id is a String while the setor quadra id is a Long, so a non-numeric second
     * segment fails parameter conversion before the service is called. The result is returned as
     * an unpaged list.
     */
    @GetMapping("/findByQuadriculaAndQuadra/{quadriculaId}/{setorQuadraId}")
    public ResponseEntity<List<QuadraLograd>> findByQuadra(@PathVariable String quadriculaId,
                                                           @PathVariable Long setorQuadraId) {
        return ResponseEntity.ok(quadraLogradService.findByQuadriculaIdAndSetorQuadraId(quadriculaId, setorQuadraId));
    }

    @GetMapping("/quadras-distintas")
    public ResponseEntity<Page<QuadraLogradDistinctDTO>> findDistinctSetorQuadras(
            @RequestParam(required = false) String search, Pageable pageable) {
        // When no search text is given, null is forwarded together with the client's Pageable.
        return ResponseEntity.ok(quadraLogradService.findDistinctSetorQuadras(search, pageable));
    }

    /**
     * The raw request body is taken as the new identificador text, with no JSON wrapping. The
     * response is an empty 200 once the service returns.
     */
    @PutMapping("/update-identificador/{quadriculaId}/{setorQuadraId}")
    public ResponseEntity<Void> updateIdentificador(@PathVariable String quadriculaId,
                                                    @PathVariable Long setorQuadraId,
                                                    @RequestBody String identificador) {
        quadraLogradService.updateIdentificadorByQuadriculaAndSetorQuadra(quadriculaId, setorQuadraId, identificador);
        return ResponseEntity.ok().build();
    }

}
