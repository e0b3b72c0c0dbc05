/*
 * Provides lookup, search, save and delete for rocada types under /api/tipos-rocada, each
 * delegating to TipoRocadaService. Lookup and delete pass only the id from the path, so any
 * entidade or exercicio scoping has to come from the service itself.
 */
package br.com.ralronex.tributos.resource.rocada;

import br.com.ralronex.tributos.dto.rocada.TipoRocadaDTO;
import br.com.ralronex.tributos.service.rocada.TipoRocadaService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-rocada")
@RequiredArgsConstructor
public class TipoRocadaResource {

    private final TipoRocadaService tipoRocadaService;

    @GetMapping("/{id}")
    public ResponseEntity<TipoRocadaDTO> findOne(@PathVariable Long id) {
        // Entity results are converted with TipoRocadaDTO.from here and in search, while save
        // already gets a TipoRocadaDTO back from the service.
        return ResponseEntity.ok(TipoRocadaDTO.from(tipoRocadaService.findByIdAndEntidadePrincipalAndExercicioAtual(id)));
    }

    @GetMapping("/search")
    public ResponseEntity<Page<TipoRocadaDTO>> search(@RequestParam String search, Pageable pageable) {
        // search is required, and Page.map converts each entity while keeping the paging metadata.
        return ResponseEntity.ok(tipoRocadaService.search(search, pageable).map(TipoRocadaDTO::from));
    }

    @PostMapping
    public ResponseEntity<TipoRocadaDTO> save(@RequestBody @Valid TipoRocadaDTO tipoRocada) {
        return ResponseEntity.ok(tipoRocadaService.save(tipoRocada));
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> remove(@PathVariable Long id) {
        // Answers 200 with an empty body once the service call returns without throwing.
        tipoRocadaService.deleteByIdAndEntidadePrincipalAndExercicioAtual(id);
        return ResponseEntity.ok().build();
    }

}
