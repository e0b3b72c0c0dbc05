/*
 * Exposes CRUD and two extra actions for value tables under /api/tabela-valor, each a thin call
 * into TabelaValorService. Create, update and read-by-id work on TabelaValorDTO, while the paged
 * listing returns TabelaValor entities directly. A simulation endpoint returns a single Double
 * computed from the table and the posted parameters. A reajuste-anual endpoint calls
 * toggleReajusteAnual and returns no body.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.dto.TabelaValorCalculoParametrosDTO;
import br.com.ralronex.tributos.calculo.dto.TabelaValorDTO;
import br.com.ralronex.tributos.calculo.exception.TabelaValorException;
import br.com.ralronex.tributos.calculo.service.TabelaValorService;

import java.util.Optional;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("/api/tabela-valor")
public class TabelaValorResource {

    private TabelaValorService tabelaValorService;

    public TabelaValorResource(TabelaValorService tabelaValorService) {
        this.tabelaValorService = tabelaValorService;
    }

    /**
     * The DTO is validated before the service sees it, as in update.
     */
    @PostMapping
    public ResponseEntity<TabelaValorDTO> save(@RequestBody @Valid TabelaValorDTO dto) {
        return ResponseEntity.ok(tabelaValorService.save(dto));
    }

    /**
     * The id comes from the path, not from the body, and the body is validated like in save.
     */
    @PutMapping("/{id}")
    public ResponseEntity<TabelaValorDTO> update(@PathVariable Long id, @RequestBody @Valid TabelaValorDTO dto) {
        return ResponseEntity.ok(tabelaValorService.update(id, dto));
    }

    /**
     * Answers 200 with an empty body, not 204.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> remove(@PathVariable Long id) {
        tabelaValorService.delete(id);
        return ResponseEntity.ok().build();
    }

    /**
     * Found tables are converted with TabelaValorDTO.of. A missing one raises TabelaValorException
     * with the id formatted in; for example, id 42 gives "Tabela de Valor com id 42 não
     * encontrada.".
     */
    @GetMapping("/{id}")
    public ResponseEntity<TabelaValorDTO> findById(@PathVariable Long id) {
        Optional<TabelaValor> tabelaValor = tabelaValorService.findById(id);
        return ResponseEntity.ok(tabelaValor.map(TabelaValorDTO::of)
                .orElseThrow(() -> new TabelaValorException(String.format("Tabela de Valor com id %d não encontrada.", id))));
    }

    /**
     * search is a required query param, passed to findByRsql together with the paging bound from
     * page, size and sort.
     */
    @GetMapping
    public ResponseEntity<Page<TabelaValor>> findAll(@RequestParam String search, Pageable pageable) {
        return ResponseEntity.ok(tabelaValorService.findByRsql(search, pageable));
    }

    /**
     * Returns the computed value as a bare JSON number; the parameters body is not validated.
     */
    @PostMapping("/{id}/simulacao-calculo")
    public ResponseEntity<Double> simulaCalculoValorResultado(@PathVariable Long id,
            @RequestBody TabelaValorCalculoParametrosDTO dto) {
        return ResponseEntity.ok(tabelaValorService.simulaCalculoValorResultado(id, dto));
    }

    /**
     * Nothing is returned, so a client re-reads the table with GET /{id} to see the result of the
     * toggle.
     */
    @PostMapping("/{id}/reajuste-anual")
    public ResponseEntity<Void> toggleReajusteAnual(@PathVariable Long id) {
        tabelaValorService.toggleReajusteAnual(id);
        return ResponseEntity.ok().build();
    }

}
