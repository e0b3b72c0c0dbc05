/*
 * Serves the daily revenue journal endpoints. Two GET endpoints return full lists for an entity
 * and a date range: one for journal entries and one for reversals. Two POST endpoints take a
 * validated FiltroDiarioArrecadacaoDTO, one returning a paged item search and one returning
 * totals. Every endpoint passes its inputs straight to DiarioArrecadacaoService.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import static org.springframework.format.annotation.DateTimeFormat.ISO.DATE;

import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoEstornoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoItemDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.service.integracaocontabil.DiarioArrecadacaoService;

import java.time.LocalDate;
import java.util.List;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/diario-arrecadacao")
public class DiarioArrecadacaoResource {

    private final DiarioArrecadacaoService diarioArrecadacaoService;

    public DiarioArrecadacaoResource(DiarioArrecadacaoService diarioArrecadacaoService) {
        this.diarioArrecadacaoService = diarioArrecadacaoService;
    }

    /**
     * entidade, dataInicial and dataFinal are all required. Dates must use the ISO year-month-day
     * form, and a missing or badly formatted value makes Spring reject the request before the
     * service is called.
     */
    @GetMapping
    public ResponseEntity<List<DiarioArrecadacaoDTO>> findAllDiariosArrecadacao(@RequestParam("entidade") Long entidade,
                                                                                @RequestParam("dataInicial") @DateTimeFormat(iso = DATE) final LocalDate dataInicial,
                                                                                @RequestParam("dataFinal") @DateTimeFormat(iso = DATE) final LocalDate dataFinal) {

        return ResponseEntity.ok(diarioArrecadacaoService.findAllDiariosArrecadacao(entidade, dataInicial, dataFinal));
    }

    /**
     * Takes the same parameters as the entry listing but returns reversal records. The result is
     * an unpaged list, so its size depends only on the date range.
     */
    @GetMapping(value = "/estorno")
    public ResponseEntity<List<DiarioArrecadacaoEstornoDTO> > findAllDiariosArrecadacaoEstornos(@RequestParam("entidade") Long entidade,
                                                                                                @RequestParam("dataInicial") @DateTimeFormat(iso = DATE) final LocalDate dataInicial,
                                                                                                @RequestParam("dataFinal") @DateTimeFormat(iso = DATE) final LocalDate dataFinal) {
        return ResponseEntity.ok(diarioArrecadacaoService.findAllDiariosArrecadacaoEstornos(entidade, dataInicial, dataFinal));
    }

    /**
     * The result is paged by pageable, unlike the two GET listings, which return everything in
     * range.
     */
    @PostMapping(value = "/consulta")
    public ResponseEntity<Page<DiarioArrecadacaoItemDTO>> findDiariosArrecadacao(@RequestBody @Valid FiltroDiarioArrecadacaoDTO filtro,
                                                                                 Pageable pageable) {
        return ResponseEntity.ok(diarioArrecadacaoService.findDiariosArrecadacao(filtro, pageable));
    }

    /**
     * Takes the same filter as the paged search but has no pageable, so the totals cover the whole
     * filtered set rather than one page.
     */
    @PostMapping(value = "/totalizador")
    public ResponseEntity<TotalizadorDiarioArrecadacaoDTO> getTotalizador(@RequestBody @Valid FiltroDiarioArrecadacaoDTO filtro) {
        return ResponseEntity.ok(diarioArrecadacaoService.getTotalizador(filtro));
    }
}
