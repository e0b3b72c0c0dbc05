/*
 * Exposes HTTP endpoints under /api/cib-campo-vinculo that pass each request to
 * CibCampoVinculoService and wrap the result in a 200 response. A client lists the links, searches
 * candidate fields with optional text and type filters, and links a field to an entry by id
 * through a PATCH whose body carries only idCampo. It then reads or replaces that entry's value
 * mappings through GET and PUT on the same {id}/valores path. The class holds no state beyond the
 * injected service.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.dto.CibCampoVinculoDTO;
import br.com.ralronex.tributos.dto.CibCampoVinculoValorMapeamentoDTO;
import br.com.ralronex.tributos.service.CibCampoVinculoService;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cib-campo-vinculo")
@RequiredArgsConstructor
public class CibCampoVinculoResource {

    /**
     * Final and filled through the Lombok-generated constructor, so Spring injects it once when
     * the controller is created.
     */
    private final CibCampoVinculoService cibCampoVinculoService;

    @GetMapping
    public ResponseEntity<List<CibCampoVinculoDTO>> findAll() {
        return ResponseEntity.ok(cibCampoVinculoService.findAll());
    }

    @PatchMapping("/{id}/vincular")
    public ResponseEntity<Void> vincular(@PathVariable Long id, @RequestBody VincularRequest request) {
        // A body without idCampo reaches the service as null; the response has no body either way.
        cibCampoVinculoService.vincular(id, request.getIdCampo());
        return ResponseEntity.ok().build();
    }

    @GetMapping("/campos-disponiveis")
    public ResponseEntity<List<Campo>> buscarCamposDisponiveis(
        @RequestParam(required = false) String search,
        @RequestParam(required = false) TipoCampo tipo) {
        // Both filters are optional, so either one may reach the service as null.
        return ResponseEntity.ok(cibCampoVinculoService.buscarCamposDisponiveis(search, tipo));
    }

    @GetMapping("/{id}/valores")
    public ResponseEntity<List<CibCampoVinculoValorMapeamentoDTO>> listarValores(@PathVariable Long id) {
        return ResponseEntity.ok(cibCampoVinculoService.listarValores(id));
    }

    @PutMapping("/{id}/valores")
    public ResponseEntity<Void> salvarValores(@PathVariable Long id, @RequestBody List<CibCampoVinculoValorMapeamentoDTO> valores) {
        // The PUT sends the whole list in one call, and the reply is an empty 200.
        cibCampoVinculoService.salvarValores(id, valores);
        return ResponseEntity.ok().build();
    }

    /**
     * Request body for vincular; the Lombok accessors let request binding fill idCampo and let the
     * handler read it.
     */
    @Getter
    @Setter
    public static class VincularRequest {
        private Long idCampo;
    }
}
