/*
 * Serves the revenue-summary-by-type endpoints: a summary over all types, a paged detail listing
 * and an HTML print of the summary. All three take the same ArrecadacaoPorTipoFiltroDTO body. The
 * print endpoint gets a plain list from the service and wraps it in a Page so BaseExport can
 * render it, with the column and total lists supplied by the caller.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.reportexport.exporter.BaseExport;
import br.com.ralronex.reportexport.exporter.ReportParam;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoDetalheDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoFiltroDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoResumoTodosTiposDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoResumoValoresTodosTiposDTO;
import br.com.ralronex.tributos.service.integracaocontabil.ArrecadacaoService;

import java.util.List;

import javax.validation.Valid;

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

@RestController
@RequestMapping(value = "/api/arrecadacao")
public class ArrecadacaoResource {

    private final ArrecadacaoService arrecadacaoService;
    private final BaseExport baseExport;

    public ArrecadacaoResource(
            ArrecadacaoService arrecadacaoService,
            BaseExport baseExport) {
        this.arrecadacaoService = arrecadacaoService;
        this.baseExport = baseExport;
    }

    /**
     * fields and sumFields are passed through as raw strings to ReportParam; their format is
     * whatever BaseExport expects, and both are required request parameters.
     */
    @PostMapping(value = "/arrecadacao-por-tipo/imprimir")
    public ModelAndView imprimirArrecadacaoPorTipo(@Valid @RequestBody ArrecadacaoPorTipoFiltroDTO arrecadacaoPorTipoFiltroDTO,
                                                   @RequestParam(value = "fields") String fields,
                                                   @RequestParam(value = "sumFields") String sumFields,
                                                   Pageable pageable) {
        List<ArrecadacaoResumoTodosTiposDTO> resumoTodosTiposDTOS = arrecadacaoService.imprimirResumoArrecadacaoTodosOsTipos(arrecadacaoPorTipoFiltroDTO, pageable);
        // The title is fixed, and the filter's search text is forwarded so the printed header can
        // show what was searched.
        ReportParam<ArrecadacaoResumoTodosTiposDTO> reportParam = ReportParam.builder()
                .clazzDTO(ArrecadacaoResumoTodosTiposDTO.class)
                .fields(fields)
                .sumFields(sumFields)
                .maxRecord(0)
                .page(new PageImpl(resumoTodosTiposDTOS, pageable, resumoTodosTiposDTOS.size()))
                .reportTitle("Consulta Resumo de Arrecadação por Tipo")
                .searchFilter(arrecadacaoPorTipoFiltroDTO.getSearch())
                .build();

        // The response is a ModelAndView rendered as HTML rather than a JSON body.
        return baseExport.toHTML(reportParam);
    }

    /**
     * Returns the service's summary object for the filter and page as the JSON body.
     */
    @PostMapping("/arrecadacao-por-tipo")
    public ResponseEntity<ArrecadacaoResumoValoresTodosTiposDTO> consultaArrecadacaoPorTipo(@Valid @RequestBody ArrecadacaoPorTipoFiltroDTO arrecadacaoPorTipoFiltroDTO,
                                                                                            Pageable pageable) {
        return ResponseEntity.ok(arrecadacaoService.consultaResumoArrecadacaoTodosOsTipos(arrecadacaoPorTipoFiltroDTO, pageable));
    }

    /**
     * Same filter as the summary, but the body is a Spring Page of detail rows, so page metadata
     * comes back with the content.
     */
    @PostMapping("/arrecadacao-por-tipo-detalhe")
    public ResponseEntity<Page<ArrecadacaoPorTipoDetalheDTO>> consultaArrecadacaoPorTipoDetalhe(@Valid @RequestBody ArrecadacaoPorTipoFiltroDTO arrecadacaoPorTipoFiltroDTO,
                                                                                                 Pageable pageable) {
        return ResponseEntity.ok(arrecadacaoService.consultaResumoArrecadacaoPorTipoDetalhe(arrecadacaoPorTipoFiltroDTO, pageable));
    }
}
