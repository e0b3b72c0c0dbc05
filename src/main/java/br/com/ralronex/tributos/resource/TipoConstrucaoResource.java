/*
 * Serves TipoConstrucao records read-only through ReadOnlyResource at /api/tipo-construcao and
 * adds one write endpoint that sets the possuiIsencao flag of a single record. Lombok's
 * RequiredArgsConstructor generates the constructor that injects the final TipoConstrucaoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.projeto.TipoConstrucao;
import br.com.ralronex.tributos.service.TipoConstrucaoService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-construcao")
@RequiredArgsConstructor
public class TipoConstrucaoResource extends ReadOnlyResource<TipoConstrucao , Long> {

    private final TipoConstrucaoService tipoConstrucaoService;

    /**
     * The path has no leading slash, and Spring joins it to the class mapping. For example, PUT
     * /api/tipo-construcao/5/possuiIsencao/true passes 5 and true to the service and returns what
     * the service gives back with 200 OK.
     */
    @PutMapping("{id}/possuiIsencao/{possuiIsencao}")
    public ResponseEntity<TipoConstrucao> updatePossuiIsencao(@PathVariable("id") Long id,
        @PathVariable("possuiIsencao") Boolean possuiIsencao) {
      return ResponseEntity.ok(tipoConstrucaoService.updatePossuiIsencao(id, possuiIsencao));
    }

}
