/*
 * Serves one GET endpoint that returns the analytic taxpayer balance list for an entity up to a
 * final date. The primeiraCarga flag is passed to the service alongside them.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import static org.springframework.format.annotation.DateTimeFormat.ISO.DATE;

import br.com.ralronex.tributos.dto.saldoanaliticocontribuinte.SaldoAnaliticoContribuinteDTO;
import br.com.ralronex.tributos.service.integracaocontabil.SaldoAnaliticoContribuinteService;

import java.time.LocalDate;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/saldo-analitico-contribuinte")
public class SaldoAnaliticoContribuinteResource {

    private final SaldoAnaliticoContribuinteService saldoAnaliticoContribuinteService;

    public SaldoAnaliticoContribuinteResource(SaldoAnaliticoContribuinteService saldoAnaliticoContribuinteService) {
        this.saldoAnaliticoContribuinteService = saldoAnaliticoContribuinteService;
    }

    /**
     * All three parameters are required. dataFinal must be an ISO year-month-day date, and
     * primeiraCarga is bound from a text such as "true" or "false"; a missing or unparsable value
     * is rejected by Spring before the service runs.
     */
    @GetMapping
    public ResponseEntity<List<SaldoAnaliticoContribuinteDTO>> getSaldoAnaliticoContribuinte(
            @RequestParam("entidade") Long entidade,
            @RequestParam("dataFinal") @DateTimeFormat(iso = DATE) final LocalDate dataFinal,
            @RequestParam("primeiraCarga") final Boolean primeiraCarga) {
        return ResponseEntity.ok(saldoAnaliticoContribuinteService.getSaldoAnaliticoContribuinte(entidade, dataFinal, primeiraCarga));
    }
}
