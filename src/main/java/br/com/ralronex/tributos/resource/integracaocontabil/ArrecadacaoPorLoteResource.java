/*
 * Handles lot-based collection queries: a summary for a filter, a paged listing, and a printable
 * HTML report. All three take a validated filter in a JSON body. The report endpoint fetches print
 * rows from the service and times that fetch for debug logging. It then wraps the rows in a page
 * and hands them to BaseExport, with the requested field lists, for rendering.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.reportexport.exporter.BaseExport;
import br.com.ralronex.reportexport.exporter.ReportParam;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLotePrintDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ResumoArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.service.integracaocontabil.ArrecadacaoPorLoteService;

import com.google.common.base.Stopwatch;

import java.util.List;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@RestController
@RequestMapping("/api/arrecadacao-por-lote")
public class ArrecadacaoPorLoteResource {

    private final ArrecadacaoPorLoteService arrecadacaoPorLoteService;
    private final BaseExport baseExport;

    /**
     * Written out by hand rather than with Lombok. Spring still injects both beans through this
     * single constructor.
     */
    public ArrecadacaoPorLoteResource(ArrecadacaoPorLoteService arrecadacaoPorLoteService, BaseExport baseExport) {
        this.arrecadacaoPorLoteService = arrecadacaoPorLoteService;
        this.baseExport = baseExport;
    }

    @PostMapping(value = "/imprimir")
    public ModelAndView imprimir(@RequestBody @Valid FiltroArrecadacaoPorLoteDTO filtro,
                      @RequestParam("fields") String fields,
                      @RequestParam("sumFields") String sumFields,
                      Pageable pageable) {
        // The Guava stopwatch measures only the service call, and the debug line below logs its
        // elapsed time.
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.debug("Imprimir - consulta arrecadação por lote.");
        List<ArrecadacaoPorLotePrintDTO> lotePrintDTOS = arrecadacaoPorLoteService.imprimir(filtro, pageable);
        log.debug("Imprimir - consulta arrecadação por lote levou {}", stopwatch.stop());

        // The row count serves both as maxRecord and as the PageImpl total, so the report treats
        // the fetched rows as the whole result. For example, 25 rows give maxRecord 25 and a total
        // of 25. fields and sumFields are passed exactly as received from the query string,
        // together with the filter's search text and a fixed title.
        final ReportParam<ArrecadacaoPorLotePrintDTO> reportParam = ReportParam.<ArrecadacaoPorLotePrintDTO>builder()
                .clazzDTO(ArrecadacaoPorLotePrintDTO.class)
                .fields(fields)
                .sumFields(sumFields)
                .maxRecord(lotePrintDTOS.size())
                .page(new PageImpl(lotePrintDTOS, pageable, lotePrintDTOS.size()))
                .reportTitle("Consulta Resumo de Arrecadação por Lote")
                .searchFilter(filtro.getSearch())
                .build();
        // Returns a ModelAndView rather than a ResponseEntity, so the output is rendered through
        // Spring MVC's view handling for the view BaseExport provides.
        return baseExport.toHTML(reportParam);
    }

    /**
     * Returns the summary for the filter with no paging parameters.
     */
    @PostMapping(value = "/resumo")
    public ResponseEntity<ResumoArrecadacaoPorLoteDTO> consultaArrecadacaoPorLote(@RequestBody @Valid FiltroArrecadacaoPorLoteDTO filtro) {
        return ResponseEntity.ok(arrecadacaoPorLoteService.resumo(filtro));
    }

    /**
     * Paged listing. Page, size and sort come from query parameters, while the filter stays in the
     * body.
     */
    @PostMapping(value = "/consulta")
    public ResponseEntity<Page<ArrecadacaoPorLoteDTO>> consulta(@RequestBody @Valid FiltroArrecadacaoPorLoteDTO filtro,
                                                                Pageable pageable) {
        return ResponseEntity.ok(arrecadacaoPorLoteService.consulta(filtro, pageable));
    }
}
