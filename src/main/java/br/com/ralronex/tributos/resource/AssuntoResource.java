/*
 * Provides one read-only endpoint that pages through Assunto records matched by an RSQL search
 * string and returns them as AssuntoTipoContenciosoDTO.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.protocolo.Assunto;
import br.com.ralronex.tributos.dto.contencioso.AssuntoTipoContenciosoDTO;
import br.com.ralronex.tributos.service.AssuntoService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/assunto")
public class AssuntoResource {
	
	private AssuntoService assuntoService;
	
	/**
	 * The service comes through the single constructor, which Spring uses for injection.
	 */
	public AssuntoResource(
			AssuntoService assuntoService) {
		this.assuntoService = assuntoService; 		
	}

	/**
	 * search is optional and is handed to findByRsql as is. Page.map converts each entity to the
	 * DTO while keeping the page number, size and totals.
	 */
	@GetMapping("/search")
	public ResponseEntity<Page<AssuntoTipoContenciosoDTO>> findAll(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
		Page<Assunto> assuntosServices = assuntoService.findByRsql(search, pageable);
		return ResponseEntity.ok(assuntosServices.map(AssuntoTipoContenciosoDTO::of));
	}
		
}
