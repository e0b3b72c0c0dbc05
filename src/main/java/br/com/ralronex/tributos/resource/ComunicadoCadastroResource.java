/*
 * Serves cadastral notices under /api/comunicados-cadastros. Each notice is addressed by entidade,
 * exercicio, idComunicado and sequencia, and search, cancel, address validation, editing, PDF
 * printing and boleto generation are all passed to ComunicadoCadastroService. The efetividade
 * endpoints run one service query, paged for the JSON view and unpaged for the printed report. The
 * report draws its template path from ArquivoJasperService and JasperUtils, its main dataset from
 * that query, and its parameters from ExtratoDebitoParamLoader and the computed totals, and it is
 * exported as PDF or CSV.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDto;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoCadastroEdicaoRequest;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoCadastroGeraBoletoRequest;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeNotificacoesDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeNotificacoesFilterDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeRelatorioDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/comunicados-cadastros")
@RequiredArgsConstructor
public class ComunicadoCadastroResource {
    private final ComunicadoCadastroService comunicadoCadastroService;
    private final ArquivoJasperService arquivoJasperService;
    /**
     * Used only to build the efetividade report; request bodies are bound by Spring, not through
     * this field.
     */
    private final ObjectMapper objectMapper;
    /**
     * Added to the report datasource through params(...), next to the parameters set one by one.
     */
    private final ExtratoDebitoParamLoader extratoDebitoParamLoader;

    @GetMapping("/{entidade}/{exercicio}/{idComunicado}")
    public ResponseEntity<Page<ComunicadoCadastroDto>> searchComunicadoCadastro(@PathVariable Long entidade,
                                                                                @PathVariable Long exercicio,
                                                                                @PathVariable Long idComunicado,
                                                                                @RequestParam(value = "search", required = false) String search,
                                                                                Pageable pageable) {
        // search is optional, so a null filter can reach the service; Spring builds the Pageable
        // from the page, size and sort query parameters.
        return ResponseEntity.ok(comunicadoCadastroService.findByRsqlComunicadoCadastro(
            entidade, exercicio, idComunicado, search, pageable));
    }

    @PutMapping("/{entidade}/{exercicio}/{idComunicado}/{sequencia}/cancelar")
    public ResponseEntity<ComunicadoCadastroDto> cancelaComunicadoCadastro(@PathVariable Long entidade,
                                                                         @PathVariable Long exercicio,
                                                                         @PathVariable Long idComunicado,
                                                                         @PathVariable Long sequencia) {
        // The PUT has no body: the four path values alone identify the notice, and the updated DTO
        // from the service is returned.
        return ResponseEntity.ok(comunicadoCadastroService.cancelaComunicadoCadastro(entidade, exercicio, idComunicado, sequencia));
    }

    @PutMapping("/{entidade}/{exercicio}/{idComunicado}/{sequencia}/valida-endereco")
    public ResponseEntity<ComunicadoCadastroDto> validateEnderecoNotificacao(@PathVariable Long entidade,
        @PathVariable Long exercicio,
        @PathVariable Long idComunicado,
        @PathVariable Long sequencia) {
        // Uses the same four-part key as cancel and also takes no body.
        return ResponseEntity.ok(comunicadoCadastroService.validateEnderecoNotificacao(entidade, exercicio, idComunicado, sequencia));
    }

    @PutMapping("/{entidade}/{exercicio}/{idComunicado}/{sequencia}")
    public ResponseEntity<ComunicadoCadastroDto> editar(@PathVariable Long entidade,
                                                        @PathVariable Long exercicio,
                                                        @PathVariable Long idComunicado,
                                                        @PathVariable Long sequencia,
                                                        @RequestBody @Valid ComunicadoCadastroEdicaoRequest request) {
        // @Valid makes Spring reject a body that breaks its constraints before the service is
        // called.
        return ResponseEntity.ok(comunicadoCadastroService.editar(entidade, exercicio, idComunicado, sequencia, request));
    }

    @GetMapping("/{entidade}/{exercicio}/{idComunicado}/{sequencia}/imprimir")
    public void print(@PathVariable Long entidade,
                            @PathVariable Long exercicio,
                            @PathVariable Long idComunicado,
                            @PathVariable Long sequencia,
                            HttpServletResponse response) throws IOException {
        // The service returns the whole PDF as bytes, and ResponseUtils writes it under the name
        // comunicado.pdf. The method returns void because it writes straight to the servlet
        // response.
        byte[] file = comunicadoCadastroService.print(entidade, exercicio, idComunicado, sequencia);
        ResponseUtils.writePdfToResponse(response, file, "comunicado.pdf");
    }

    @PostMapping("/{entidade}/{exercicio}/{idComunicado}/{sequencia}/gerar-boleto")
    public ResponseEntity<Void> gerarBoleto(@RequestBody @Valid ComunicadoCadastroGeraBoletoRequest request) {
        // Only the validated body is passed on; the path segments are matched by the mapping but
        // not read.
        comunicadoCadastroService.gerarBloqueto(request);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/efetividade-notificacoes")
    public ResponseEntity<ComunicadoEfetividadeRelatorioDTO> getEfetividadeNotificacoes(
                                        @RequestBody ComunicadoEfetividadeNotificacoesFilterDTO filterDTO,
                                        Pageable pageable) {
        // The filter comes in the body and the paging in the query parameters; the print endpoint
        // below reuses this service call unpaged.
        return ResponseEntity.ok(comunicadoCadastroService.efetividadeNotificacoesComunicadoCadastro(filterDTO, pageable));
    }
    
    @PostMapping("/efetividade-notificacoes/imprimir")
    public ResponseEntity<byte[]> printEfetividadeNotificacoes(@RequestBody ComunicadoEfetividadeNotificacoesFilterDTO filtro,
            										 @RequestParam("reportType") String reportType) throws IOException {
    	// The comparison is exact and case-sensitive, so any value but "pdf" picks CSV; for
    	// example, reportType=PDF or reportType=xlsx gives a .csv file with text/csv.
    	String fileExtension = Objects.equals(reportType, "pdf") ? "pdf" : "csv";
        String contentType = Objects.equals(reportType, "pdf") ? "application/pdf" : "text/csv";
        
        ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(TipoArquivoJasper.EFETIVIDADE_NOTIFICACOES);
        // This runs before the try, so if the lookup or the path resolution fails, the finally
        // block never runs.
        String filePath = JasperUtils.geraCaminhoArquivoJasper(arquivoJasper, "efetividade-notificacoes.jrxml");
		byte[] fileBytes;
		try {

		// Pageable.unpaged() asks for every matching record, so the report is not cut down to one
		// page.
		ComunicadoEfetividadeRelatorioDTO comunicadoEfetividadeRelatorioDTO =
    			comunicadoCadastroService.efetividadeNotificacoesComunicadoCadastro(filtro, Pageable.unpaged());
        // The page content becomes the rows of the dataset registered below under the name "main".
        DatasetLoader<ComunicadoEfetividadeNotificacoesDTO> mainDatasetLoader = 
        		DatasetLoaders.fromRecords(comunicadoEfetividadeRelatorioDTO.getDados().getContent(),
        															 ComunicadoEfetividadeNotificacoesDTO.class);
        
		// Null totals fall back to zero so the template always gets a value: a null
		// totalValorNotificacao becomes BigDecimal.ZERO and a null totalRegistros becomes 0L.
		// USUARIO carries the current user from SecurityUtils and FILTRO carries the filter's
		// description.
		ReportDatasource datasource = ReportDatasource.builder()
				 .add("main", mainDatasetLoader)
			     .params(extratoDebitoParamLoader)
				 .param(Param.of("totalValorNotificacao", Optional.ofNullable(comunicadoEfetividadeRelatorioDTO.getTotalValorNotificacao()).orElse(BigDecimal.ZERO)))
				 .param(Param.of("totalValorPagoAposNotificacao", Optional.ofNullable(comunicadoEfetividadeRelatorioDTO.getTotalValorPagoAposNotificacao()).orElse(BigDecimal.ZERO)))
				 .param(Param.of("totalRegistros", Optional.ofNullable(comunicadoEfetividadeRelatorioDTO.getTotalRegistros()).orElse(0L)))
			     .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
		         .param(Param.of("FILTRO", filtro.getDescricaoFiltro()))
		         .build();

		// The template is loaded from the filePath resolved above, and the injected ObjectMapper
		// is handed to the report.
		EloReport report = EloReportFactory.jasper()
											.reportFile(new ReportFileResolverFactory("").fromFile(filePath))
											.setReportDatasource(datasource)
											.setObjectMapper(objectMapper)
											.build();

		// Uses the same reportType test as the extension and content type, so the bytes always
		// match the headers set below.
		fileBytes = Objects.equals(reportType, "pdf") ? report.exportToPdf() : report.exportToCsv();
		} finally {
			// The template file is removed only when arquivoJasper is non-null, also when the
			// search or either export throws.
			if (Objects.nonNull(arquivoJasper)) {
				Files.deleteIfExists(Paths.get(filePath));
			}
		}
		
		HttpHeaders headers = new HttpHeaders();
        // The content type comes from the branch at the top, so it matches the exported format.
        headers.setContentType(MediaType.parseMediaType(contentType));
        // The download name joins a fixed stem with the chosen extension, for example
        // efetividade-notificacoes.pdf.
        headers.setContentDisposition(ContentDisposition.builder("attachment")
                .filename("efetividade-notificacoes." + fileExtension)
                .build());
        // The length is taken from the finished byte array.
        headers.setContentLength(fileBytes.length);

		return ResponseEntity.ok()
				.headers(headers)
				.body(fileBytes);
	}
}
