/*
 * Exposes WebIss file handling under /api/webiss. GET endpoints start downloads of payment files
 * for a date range or of blocked-debt files for one date, reprocess a whole stored file or one of
 * its lines, page through files and their 312, 334 and 338 records, and list logged
 * inconsistencies for a file line. Each handler only adapts request values and delegates to one of
 * six injected services. Import and reprocessing handlers return an empty 200 once the service
 * call returns.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.webiss.WebIssArquivo;
import br.com.ralronex.tributos.dto.webiss.LogRegistroWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.Registro312DTO;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;
import br.com.ralronex.tributos.dto.webiss.Registro338DTO;
import br.com.ralronex.tributos.dto.webiss.WebIssArquivoDTO;
import br.com.ralronex.tributos.enums.webiss.TipoRegistroWebIss;
import br.com.ralronex.tributos.service.webiss.ImportacaoArquivoWebIssService;
import br.com.ralronex.tributos.service.webiss.WebIssArquivoService;
import br.com.ralronex.tributos.service.webiss.WebIssLogRegistroService;
import br.com.ralronex.tributos.service.webiss.WebIssRegistro312Service;
import br.com.ralronex.tributos.service.webiss.WebIssRegistro334Service;
import br.com.ralronex.tributos.service.webiss.WebIssRegistro338Service;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/webiss")
@AllArgsConstructor
public class WebIssResource extends CrudResource<WebIssArquivo, Long> {
	
	private final ImportacaoArquivoWebIssService importacaoArquivoWebIssService;
	private final WebIssArquivoService webIssArquivoService;
	private final WebIssRegistro334Service webIssRegistro334Service;
	private final WebIssRegistro312Service webIssRegistro312Service;
	private final WebIssLogRegistroService webIssLogRegistroService;
	private final WebIssRegistro338Service webIssRegistro338Service;

	/**
	 * Both dates are required ISO yyyy-MM-dd parameters; a missing or malformed value is rejected
	 * before the service runs, and no check that dataInicio precedes dataFinal happens here.
	 */
	@GetMapping("/importar-arquivo")
	public ResponseEntity<Void> importarArquivoWebIss(
		@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataInicio,
		@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataFinal) {
			importacaoArquivoWebIssService.downloadArquivoPagamentoWebIss(dataInicio, dataFinal);
		return ResponseEntity.ok().build();
	}

	/**
	 * The numeric path segment is turned into text and resolved by TipoRegistroWebIss.fromValue,
	 * so tipoArquivo 7 becomes fromValue("7"); id and numLinha pass through unchanged.
	 */
	@GetMapping("/reprocessar-arquivo/{tipoArquivo}/{id}/{numLinha}")
	public ResponseEntity<Void> reprocessarArquivoByNumLinha(
		@PathVariable Long tipoArquivo,
		@PathVariable Long id,
		@PathVariable Long numLinha) {
			importacaoArquivoWebIssService.reprocessarLinha(
				TipoRegistroWebIss.fromValue(tipoArquivo.toString()), id, numLinha);
			return ResponseEntity.ok().build();
	}

	/**
	 * Same type conversion as the single-line variant, but without a line number it calls
	 * reprocessarArquivo.
	 */
	@GetMapping("/reprocessar-arquivo/{tipoArquivo}/{id}")
	public ResponseEntity<Void> reprocessarArquivo(
		@PathVariable Long tipoArquivo,
		@PathVariable Long id) {
			importacaoArquivoWebIssService.reprocessarArquivo(
					TipoRegistroWebIss.fromValue(tipoArquivo.toString()), id);
			return ResponseEntity.ok().build();
	}

	/**
	 * search is optional here, so it may reach the service as null; Spring Data builds Pageable
	 * from the page, size and sort request parameters.
	 */
	@GetMapping("/search")
	public ResponseEntity<Page<WebIssArquivoDTO>> findAllArquivos(
		@RequestParam(value="search", required = false) String search,
		Pageable pageable) {
			return ResponseEntity.ok(webIssArquivoService.findAllArquivos(search, pageable));
	}

	/**
	 * Unlike the file search, search is required, so omitting it yields a 400 before the service
	 * is called.
	 */
	@GetMapping("/registro334/search")
	public ResponseEntity<Page<Registro334DTO>> findAllRegistros334ByIdArquivo(
		@RequestParam("search") String search,
		Pageable pageable) {
			return ResponseEntity.ok(webIssRegistro334Service.findAllArquivos(search, pageable));
	}

	@GetMapping("/registro312/search")
	public ResponseEntity<Page<Registro312DTO>> findAllRegistros312ByIdArquivo(
		@RequestParam("search") String search,
		Pageable pageable) {
			return ResponseEntity.ok(webIssRegistro312Service.findAllArquivos(search, pageable));
	}
	
	/**
	 * Reuses the method name of the date-range import as an overload; Spring tells them apart by
	 * path, and this one takes a single required ISO date.
	 */
	@GetMapping("/importar-arquivo-debitos-bloqueados")
	public ResponseEntity<Void> importarArquivoWebIss(
		@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataBloqueio) {
			importacaoArquivoWebIssService.downloadArquivoDebitosBloqueadosWebIss(dataBloqueio);
		return ResponseEntity.ok().build();
	}

	/**
	 * Both path values go straight to the log service and its list is returned as-is.
	 */
	@GetMapping("/search-inconsistencia/{id}/{numLinha}")
	public ResponseEntity<List<LogRegistroWebIssDTO>> findInconsistenciaByIdArquivoAndNumLinha(
		@PathVariable Long id,
		@PathVariable Long numLinha) {
			return ResponseEntity.ok(
				webIssLogRegistroService.findByIdArquivoAndNumLinha(id, numLinha));
	}

	/**
	 * Follows the 312 and 334 searches, with the same required search parameter.
	 */
	@GetMapping("/registro338/search")
	public ResponseEntity<Page<Registro338DTO>> findAllRegistros338ByIdArquivo(
		@RequestParam("search") String search,
		Pageable pageable) {
			return ResponseEntity.ok(webIssRegistro338Service.findAllArquivos(search, pageable));
	}
	
}
