/*
 * Lists and shows records of land-lot splits and merges, and starts splits and merges of property
 * registrations. Reads use the inherited generic service from ReadOnlyResource and map entities to
 * DivisaoUnificacaoLoteDTO. Writes go to the injected DivisaoUnificacaoLoteService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.imobiliario.DivisaoUnificacaoLote;
import br.com.ralronex.tributos.dto.cadastroimobiliario.DesmembrarCadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.DivisaoUnificacaoLoteDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.UnificarCadastroImobiliarioDTO;
import br.com.ralronex.tributos.service.DivisaoUnificacaoLoteService;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/divisao-unificacao-lote")
@RequiredArgsConstructor
public class DivisaoUnificacaoLoteResource extends ReadOnlyResource<DivisaoUnificacaoLote, Long> {

    /**
     * Lombok's RequiredArgsConstructor creates the constructor that injects this final field.
     */
    private final DivisaoUnificacaoLoteService divisaoUnificacaoLoteService;

    @GetMapping("/search")
    public ResponseEntity<Page<DivisaoUnificacaoLoteDTO>> findAllListagem(@RequestParam(value = "search", required = false) String search,
                                                                          Pageable pageable) {
        // search is optional, so findByRsql can receive null when the parameter is absent.
        Page<DivisaoUnificacaoLote> result = getService().findByRsql(search, pageable);
        // Page.map converts each entity to a DTO and keeps the page number, size and total of the
        // original page.
        return ResponseEntity.ok(result.map(DivisaoUnificacaoLoteDTO::from));
    }

    /**
     * Mapped under /dto so it does not clash with the by-id read the base class already exposes.
     */
    @GetMapping(value = "/dto/{id}")
    public ResponseEntity<DivisaoUnificacaoLoteDTO> findById(@PathVariable Long id) {
        return ResponseEntity.ok(DivisaoUnificacaoLoteDTO.from(getService().findOne(id)));
    }

    @PostMapping("/desmembrar")
    public ResponseEntity<Long> desmembrar(@RequestBody DesmembrarCadastroImobiliarioDTO desmembramento) {
        // Responds with only the Long the service returns, not a DTO.
        return ResponseEntity.ok(divisaoUnificacaoLoteService.desmembrar(desmembramento));
    }

    @PostMapping("/unificar")
    public ResponseEntity<DivisaoUnificacaoLoteDTO> unificar(@RequestBody UnificarCadastroImobiliarioDTO unificar) {
        return ResponseEntity.ok(DivisaoUnificacaoLoteDTO.from(divisaoUnificacaoLoteService.unificar(unificar)));
    }
}
