/*
 * Serves the tax-revenue-by-tax endpoints: a paged query, a lookup of revenue types filtered by
 * search text, and a downloadable PDF or CSV export built from the same filter. The export looks
 * up the stored template record of type ARRECADACAO_POR_TRIBUTO and writes it to a file path
 * through JasperUtils. It then fetches the requested page of rows and feeds them to the report
 * engine as the "main" dataset, together with the header parameters. Finally it deletes the
 * template file and wraps the exported bytes in an attachment response.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.dto.FiltroArrecadacaoPorTributoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoResumoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.service.integracaocontabil.ArrecadacaoPorTributoService;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/arrecadacao-por-tributos")
public class ArrecadacaoPorTributoResource {

    private final ArrecadacaoPorTributoService arrecadacaoPorTributoService;
    private final ArquivoJasperService arquivoJasperService;
    private final ObjectMapper objectMapper;
    private final ExtratoDebitoParamLoader extratoDebitoParamLoader;
    private final ReportFileResolverFactory reportFileResolverFactory;

    public ArrecadacaoPorTributoResource(ArrecadacaoPorTributoService arrecadacaoPorTributoService,
                                         ArquivoJasperService arquivoJasperService,
                                         ObjectMapper objectMapper,
                                         ExtratoDebitoParamLoader extratoDebitoParamLoader, ReportFileResolverFactory reportFileResolverFactory) {
        this.arrecadacaoPorTributoService = arrecadacaoPorTributoService;
        this.arquivoJasperService = arquivoJasperService;
        this.objectMapper = objectMapper;
        this.extratoDebitoParamLoader = extratoDebitoParamLoader;
        this.reportFileResolverFactory = reportFileResolverFactory;
    }

    /**
     * Only the page selected by pageable is printed, not the whole result set. For example, with
     * page 0 and size 20 the file holds at most the first 20 rows, so callers wanting everything
     * must ask for a large enough page.
     */
    @PostMapping(value = "/imprimir")
    public ResponseEntity<byte[]> printArrecadacaoPorTributos(@RequestBody @Valid FiltroArrecadacaoPorTributoDTO filtro,
                                                                @RequestParam("reportType") String reportType,
                                                                Pageable pageable) throws IOException {

        // reportType must equal "pdf" exactly to get a PDF. Any other value, including "PDF",
        // "csv", "xls" or a missing value, falls to CSV, and the content type below follows the
        // same test.
        String fileExtension = (Objects.equals(reportType, "pdf")) ? "pdf" : "csv";
        String contentType = Objects.equals(reportType, "pdf") ? MediaType.APPLICATION_PDF_VALUE : "text/csv";
        // The template record chosen here decides which layout is rendered; the fallback name
        // passed next is handed to JasperUtils together with that record.
        ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(TipoArquivoJasper.ARRECADACAO_POR_TRIBUTO);
        String filePath = JasperUtils.geraCaminhoArquivoJasper(arquivoJasper, "arrecadacao-por-tributo.jrxml");
        // Everything after the template is written runs in the try, so the delete below also
        // runs when the search or the export fails.
        byte[] fileBytes;
        try {

        Page<ArrecadacaoPorTributoValoresDTO> tributoValoresDTOSPage = arrecadacaoPorTributoService.imprimir(filtro, pageable);
        // getContent() holds only the current page's rows, so page totals and counts are not
        // passed to the report unless the template computes them itself.
        DatasetLoader<ArrecadacaoPorTributoValoresDTO> mainDatasetLoader = DatasetLoaders.fromRecords(tributoValoresDTOSPage.getContent(), ArrecadacaoPorTributoValoresDTO.class);

        // Parameters come from three sources: those supplied by extratoDebitoParamLoader, USUARIO
        // taken from the logged-in user, and FILTRO holding the raw search text of the filter.
        ReportDatasource datasource = ReportDatasource.builder()
                    .add("main", mainDatasetLoader)
                    .params(extratoDebitoParamLoader)
                    .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
                    .param(Param.of("FILTRO", filtro.getSearch()))
                    .build();

        EloReport report = EloReportFactory.jasper()
                    .reportFile(new ReportFileResolverFactory("").fromFile(filePath))
                    .setReportDatasource(datasource)
                    .setObjectMapper(objectMapper)
                    .build();

            // Both exports read from the same datasource; only the output format differs.
            fileBytes = Objects.equals(reportType, "pdf") ? report.exportToPdf() : report.exportToCsv();
        } finally {
            // The file is removed only when a template record was found, which ties deletion to
            // the same record the path was built from.
            if (Objects.nonNull(arquivoJasper)) {
                Files.deleteIfExists(Paths.get(filePath));
            }
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(contentType));

        headers.setContentDisposition(ContentDisposition.builder("attachment")
                .filename("arrecadacao-por-tributo." + fileExtension).build());
        // Content length is set from the byte array, so it always matches the body sent.
        headers.setContentLength(fileBytes.length);

        return ResponseEntity.ok()
                .headers(headers)
                .body(fileBytes);
    }

    /**
     * Returns the service's map unchanged; search is required, so a request without it is rejected
     * before the service runs.
     */
    @GetMapping(value = "/get-all-tipos-receita")
    public ResponseEntity<Map<String, String>> getAllTiposReceita (@RequestParam(value = "search") String search) {

        return ResponseEntity.ok(arrecadacaoPorTributoService.getAllTiposReceita(search));
    }

    @PostMapping(value = "/consulta")
    public ResponseEntity<ArrecadacaoPorTributoResumoDTO> findArrecadacaoPorTributos(@RequestBody @Valid FiltroArrecadacaoPorTributoDTO filtro, Pageable pageable) {

        return ResponseEntity.ok(arrecadacaoPorTributoService.getArrecadacaoPorTributo(filtro, pageable));
    }
}
